/*
 * Robolectric tests that drive MainActivity through Compose semantics, with the stub SMS and
 * contacts providers filled by Device.install. start installs four messages and one contact, and
 * optionally grants the SMS role, before setup runs, so the activity's first load already sees
 * them. see waits for a text to appear or vanish, since loads and sends finish off the main
 * thread. Sends are checked on Robolectric's shadow SmsManager, and the last three tests call Sms
 * and RespondService directly.
 */
package com.zallevo.codensms

import android.app.role.RoleManager
import android.content.Intent
import android.net.Uri
import android.telephony.SmsManager
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.zallevo.codensms.stubs.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Obtained the way Sms.send obtains it; the texts here are short, so they go through
     * sendTextMessage, which lastSentTextMessageParams records.
     */
    private val sms get() = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()))
    /**
     * The reply TextField is the only node with a set-text action.
     */
    private val field get() = compose.onNode(hasSetTextAction())

    private fun start(default: Boolean = true, intent: Intent? = null) = Robolectric.buildActivity(
        MainActivity::class.java, intent
    ).also {
        // +1555 (Ann Lee) has an incoming message and a later outgoing one; +1666 has one unread
        // message, the newest.
        Device.install(listOf(
            "name +1555 Ann Lee", "in +1555 2025-03-04T09:30 Friday?", "out +1555 2025-03-05T10:00 Yes, at 7",
            "new +1666 2025-03-06T08:15 Parcel today",
        ))
        if (default) Device.makeDefault()
        it.setup()
    }

    /** Waits for the loads and sends that run off the main thread; the text field is not looked at. */
    private fun see(text: String, present: Boolean = true) = compose.run {
        // Leaves out the text field, so a draft holding the same text cannot satisfy the wait.
        val shown = hasText(text, ignoreCase = true) and !hasSetTextAction()
        // With present false, it waits for the text to vanish, failing after 5000 ms.
        waitUntil(5_000) { onAllNodes(shown).fetchSemanticsNodes().isNotEmpty() == present }
        onNode(shown)
    }

    private fun top(text: String) = see(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun listShowsConversationsNewestFirst() {
        start()
        // +1666's 6 Mar message is newer than Ann's last one on 5 Mar.
        assertTrue(top("+1666") < top("Ann Lee"))
        listOf("You: Yes, at 7", "5 Mar 2025", "2 messages", "1 unread", "1 message").forEach { see(it) }
    }

    @Test
    fun panelAsksForTheSmsRoleUntilDefault() {
        val activity = start(default = false)
        see("Make default").performClick()
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, shadowOf(activity.get()).nextStartedActivityForResult.intent.action)
        Device.makeDefault()
        activity.pause().resume()
        see("Make default", present = false)
    }

    @Test
    fun longPressSelectsAndDeleteRemovesJustThose() {
        start()
        see("Ann Lee").performTouchInput { longClick() }
        see("+1666").performClick()
        // With a selection active, a tap on +1666 toggles it instead of opening it.
        see("2 selected")
        see("+1666").performClick()
        see("1 selected")
        see("Delete").performClick()
        // The role is held, so the stub provider honours the delete, and only Ann's thread goes.
        see("Ann Lee", present = false)
        see("+1666")
    }

    @Test
    fun clearAllDeletesEverythingAsDefaultApp() {
        start()
        see("Clear all").performClick()
        see("+1666", present = false)
        assertEquals(0, Sms.smsCount(app))
    }

    @Test
    fun clearAllSaysWhatAndroidKeptWhenNotDefault() {
        start(default = false)
        see("Clear all").performClick()
        // Without the role, the stub provider ignores deletes, so all 3 installed messages stay.
        see("Android kept 3 messages. Check that CodenSMS is the default SMS app.")
        see("+1666")
    }

    @Test
    fun tapOpensConversationOldestFirstWithDayHeadersAndBackReturns() {
        val activity = start()
        see("Ann Lee").performClick()
        assertTrue(top("4 Mar 2025") < top("Friday?"))
        // The 9:30 time of the 4 Mar message sits above the next day's header.
        assertTrue(top("9:30 AM") < top("5 Mar 2025"))
        assertTrue(top("5 Mar 2025") < top("Yes, at 7"))
        // Back closes the conversation instead of leaving the app.
        activity.get().onBackPressedDispatcher.onBackPressed()
        see("+1666")
    }

    @Test
    fun replyIsSentAndShowsInTheConversation() {
        start()
        see("Ann Lee").performClick()
        see("Send").assertIsNotEnabled()
        field.performTextInput("On my way")
        see("Send").performClick()
        see("On my way")
        // The draft is cleared after a successful send.
        field.assert(hasText("On my way").not())
        assertEquals("+1555", sms.lastSentTextMessageParams.destinationAddress)
        assertEquals("On my way", sms.lastSentTextMessageParams.text)
    }

    @Test
    fun linksOpenTheirConversationWithTheBody() {
        val activity = start(intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+1666")).putExtra("sms_body", "Thanks!"))
        see("Parcel today")
        field.assert(hasText("Thanks!"))
        // %2B decodes to +, so this opens Ann's thread; the expected draft is EXTRA_TEXT, not the
        // ?body=x query.
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("sms:%2B1555?body=x")).putExtra(Intent.EXTRA_TEXT, "Hi"))
        see("Friday?")
        field.assert(hasText("Hi"))
        assertNull(sms.lastSentTextMessageParams)
    }

    @Test
    fun messagesBecomeThreadsNewestFirst() {
        Device.install(listOf(
            "name +1 Ann", "new +1 2025-01-01T10:00 a", "in +1 2025-01-03T10:00 b", "new +1 2025-01-02T10:00 c",
            "in +2 2025-01-04T09:00 d", "out +2 2025-01-05T10:00 e",
        ))
        // +2, with its last message on 5 Jan, comes before +1, with its last message on 3 Jan.
        val (two, one) = Sms.threads(app)
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse("2025-01-05T10:00")!!.time
        // in lines are read and sent rows never count as unread, so the count is 0; +2 has no
        // contact, so its name is null.
        assertEquals(SmsThread(two.id, "+2", "e", date, 0, 2, true, null), two)
        // The snippet is b, the newest by date though inserted second; a and c are new lines,
        // hence 2 unread.
        assertEquals(listOf("+1", "b", 2, 3, false, "Ann"),
            listOf(one.address, one.snippet, one.unread, one.count, one.lastOutgoing, one.name))
    }

    @Test
    fun addressFromTakesTheDecodedRecipientWithoutQuery() {
        assertEquals("+1555", Sms.addressFrom(Uri.parse("smsto:%2B1555?body=hi")))
        assertEquals("1555", Sms.addressFrom(Uri.parse("mms:1555")))
        assertEquals("", Sms.addressFrom(Uri.parse("sms:?body=hi")))
        assertEquals("", Sms.addressFrom(null))
    }

    @Test
    fun respondServiceSendsTheTextThenStops() {
        Device.install(emptyList())
        // Polls for up to about five seconds for the service to stop itself.
        fun respond(text: String) = Robolectric.buildService(RespondService::class.java,
            Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:+1777")).putExtra(Intent.EXTRA_TEXT, text)
        ).create().startCommand(0, 1).get().also { s -> repeat(50) { if (!shadowOf(s).isStoppedBySelf) Thread.sleep(100) } }
        // A blank text is not sent, yet the service still stops.
        assertTrue(shadowOf(respond(" ")).isStoppedBySelf)
        assertNull(sms.lastSentTextMessageParams)
        assertTrue(shadowOf(respond("Can't talk now")).isStoppedBySelf)
        assertEquals("+1777", sms.lastSentTextMessageParams.destinationAddress)
        // The sent text is also stored in the provider under +1777.
        assertEquals(listOf("Can't talk now"), Sms.messages(app, "+1777").map { it.body })
    }
}
