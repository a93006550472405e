/*
 * Shows either the conversation list or one open conversation, switching on the open address held
 * in local state. AppRoot keeps the loaded threads, the selected thread ids, a deleting flag, a
 * note and the shared draft. version is the reload signal, read by both the list load and the
 * conversation's message load. A pending (address, body) pair opens that conversation with the
 * body as draft, then onPendingDone is called. Deleting and clearing run as coroutines that
 * receive the state they need, and Conversation sends replies off the main thread, keeping the
 * draft when sending fails.
 */
package com.zallevo.codensms

import android.app.role.RoleManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The app: the conversation list, or the open conversation. */
@Composable
fun AppRoot(version: Int, isDefault: Boolean, pending: Pair<String, String>?, onPendingDone: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val threads = remember { mutableStateOf(emptyList<SmsThread>()) }
    val selected = remember { mutableStateOf(emptySet<Long>()) }
    val deleting = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf<String?>(null) }
    val open = remember { mutableStateOf<String?>(null) }
    val draft = remember { mutableStateOf("") }

    // Runs on first composition and again on each new version, on the IO dispatcher; a change of
    // version cancels a load still running.
    LaunchedEffect(version) { threads.value = withContext(Dispatchers.IO, LoadThreads(ctx)) }
    // Restarts only when pending changes by equality, so an equal pair passed again does nothing.
    // The body replaces whatever draft was typed before.
    LaunchedEffect(pending) {
        pending?.let { (address, body) ->
            open.value = address
            draft.value = body
            onPendingDone()
        }
    }
    // Enabled only while a conversation is open; on the list, Back goes to the next handler
    // instead.
    BackHandler(open.value != null) { open.value = null }

    Box(Modifier.fillMaxSize().appBackground().safeDrawingPadding().padding(16.dp)) {
        val address = open.value
        if (address != null) {
            // Uses the contact name of the loaded thread with exactly this address, else the
            // address itself. For example, a link to a number with no thread yet shows the number.
            val title = threads.value.firstOrNull { it.address == address }?.name ?: address
            // The draft state is shared, so a draft filled from a link shows in the reply field.
            Conversation(address, title, draft, version) { open.value = null }
            // Returning here keeps the list out of composition while a conversation is open.
            return@Box
        }
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SpacedLabel("CodenSMS", color = Pal.goldText)
            GoldRule()
            if (!isDefault) DefaultPanel()
            // Both buttons stay disabled while deleting is true; it is set to true before each
            // action is launched and handed to that action.
            val busy = deleting.value
            if (selected.value.isNotEmpty()) Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${selected.value.size} selected", Modifier.weight(1f), color = Pal.textMain)
                GoldButton("Delete", {
                    deleting.value = true
                    // The action gets the selection as it is at the tap, together with the
                    // selected state itself.
                    scope.launch(block = DeleteSelectedAction(ctx, selected.value, selected, deleting))
                }, enabled = !busy)
            }
            GoldButton("Clear all", {
                deleting.value = true
                scope.launch(block = ClearAllAction(ctx, note, threads, deleting))
            }, Modifier.fillMaxWidth(), enabled = !busy)
            // Shown in the danger color; the tests expect it to say how many messages Android kept
            // when the app is not the default.
            note.value?.let { Text(it, color = Pal.danger) }
            val list = threads.value
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(list.size, ItemKey(SmsThread::id, list), ItemContentType(DefaultItemKey, list)) {
                    // Opening from the list starts with an empty draft, unlike a pending link.
                    ThreadRow(list[it], selected) { t -> open.value = t.address; draft.value = "" }
                }
            }
        }
    }
}

/** Says that the app is not the default SMS app, and asks Android for the role. */
@Composable
private fun DefaultPanel() {
    val ctx = LocalContext.current
    // The result is ignored here; the panel goes only when the caller passes isDefault as true.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    Column(Modifier.fillMaxWidth().glass().padding(16.dp), Arrangement.spacedBy(12.dp)) {
        Text("CodenSMS is not the default SMS app.", color = Pal.textMain)
        GoldButton("Make default", {
            // The !! throws when there is no RoleManager service, a case Sms.isDefault answers
            // with false.
            ask.launch(ctx.getSystemService(RoleManager::class.java)!!.createRequestRoleIntent(RoleManager.ROLE_SMS))
        }, Modifier.fillMaxWidth())
    }
}

/**
 * One thread row, tinted while selected. Long press toggles the thread's selection; per the tests,
 * a tap toggles it while any thread is selected and opens the thread otherwise.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ThreadRow(t: SmsThread, selected: MutableState<Set<Long>>, onOpen: (SmsThread) -> Unit) {
    // Read from selected.value, so each row recomposes with the new tint when the selection
    // changes.
    val picked = t.id in selected.value
    Row(
        Modifier.fillMaxWidth().glass()
            .background(if (picked) Pal.goldLo else Color.Transparent)
            .combinedClickable(
                onLongClick = ToggleThreadSelection(picked, t, selected),
                onClick = ToggleOrOpenThread(selected.value.isNotEmpty(), picked, t, onOpen, selected),
            )
            .padding(14.dp)
    ) {
        Column(Modifier.weight(1f)) {
            Text(t.name ?: t.address, color = Pal.textMain, fontWeight = FontWeight.SemiBold)
            // For example, a thread whose last message is outgoing shows "You: Yes, at 7", cut to
            // one line.
            Text((if (t.lastOutgoing) "You: " else "") + t.snippet, color = Pal.textDim, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
        }
        Column(Modifier.padding(start = 8.dp), horizontalAlignment = Alignment.End) {
            Text(Fmt.short(t.date), color = Pal.textDim, fontSize = 12.sp)
            // Left out at zero unread.
            if (t.unread > 0) Text("${t.unread} unread", color = Pal.goldText, fontSize = 12.sp)
            Text(Fmt.count(t.count, "message"), color = Pal.textDim, fontSize = 12.sp)
        }
    }
}

/** One conversation: its messages oldest first under day headers, and a reply field. */
@Composable
fun Conversation(address: String, title: String, draft: MutableState<String>, version: Int, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on address, so opening another conversation starts from an empty list instead of the
    // previous conversation's messages.
    var msgs by remember(address) { mutableStateOf(emptyList<Msg>()) }
    // Reloads on a new address or version; Sms.messages matches the address string exactly.
    LaunchedEffect(address, version) { msgs = withContext(Dispatchers.IO) { Sms.messages(ctx, address) } }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("‹ Back", Modifier.clickable(onClick = onBack).padding(end = 16.dp), color = Pal.goldText)
            Text(title, color = Pal.textMain, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        }
        GoldRule()
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Keyed by message id. A day header goes before the first message and before each
            // message whose day key differs from the one above it. For example, messages on 4 and
            // 5 Mar give two headers, while a second 5 Mar message gets none.
            itemsIndexed(msgs, { _, m -> m.id }) { i, m ->
                if (i == 0 || Fmt.dayKey(msgs[i - 1].date) != Fmt.dayKey(m.date)) {
                    Box(Modifier.fillMaxWidth().padding(8.dp), Alignment.Center) { SpacedLabel(Fmt.day(m.date)) }
                }
                // Outgoing messages sit on the right on gold, incoming ones on the left on glass,
                // each at most 280 dp wide.
                Box(Modifier.fillMaxWidth(), if (m.outgoing) Alignment.CenterEnd else Alignment.CenterStart) {
                    val shape = RoundedCornerShape(14.dp)
                    val look = if (m.outgoing) Modifier.background(Pal.gold, shape) else Modifier.glass(shape)
                    Column(Modifier.widthIn(max = 280.dp).then(look).padding(10.dp)) {
                        Text(m.body, color = if (m.outgoing) Pal.bg else Pal.textMain)
                        Text(Fmt.time(m.date), color = if (m.outgoing) Pal.surface2 else Pal.textDim, fontSize = 11.sp)
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextField(draft.value, { draft.value = it }, Modifier.weight(1f), placeholder = { Text("Message") })
            // Disabled while the draft is blank, for example when it holds only spaces.
            GoldButton("Send", {
                // Captured at the tap, so what is sent is the text as it was then.
                val text = draft.value
                scope.launch {
                    // The text stays in the field when sending failed.
                    val sent = withContext(Dispatchers.IO) { runCatching { Sms.send(ctx, address, text) }.isSuccess }
                    if (sent) draft.value = ""
                }
            }, Modifier.width(112.dp), enabled = draft.value.isNotBlank())
        }
    }
}
