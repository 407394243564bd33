package com.talmezo.fluencyflex.gui.secured_message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.data_access.SecuredMessageManager;
import com.talmezo.fluencyflex.data_access.internal.services.secured_message.ChatMessageSyncService;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.startup.MhaLoginActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import localserver.MessagingServer;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.WebsocketTransport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Two users of the stand-in servers write to each other. Both use the app, one after the other in
 * this process, since the app keeps its managers in statics and a second instance can't run beside
 * it; while the second is signed in, the first writes once more from a hub client of its own. The
 * chat lists the three messages oldest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecuredMessagingTest.PictureCamera.class)
public class SecuredMessagingTest {

    private static final String B = "dr.kildare";

    /** The camera takes a small black picture (Robolectric's takes empty ones). */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", picture);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            jpeg.onPictureTaken(picture.toByteArray(), null);
        }
    }

    @Test
    public void aConversationReachesItsRecipientAtHisNextStartAndWhileHeIsConnected() throws Exception {
        try (LocalApp local = new LocalApp()) {
            List<MessagingServer.Message> sent = local.servers.state.messages;

            // A finds B in New conversation and sends a text and a picture while B is away.
            NavActivity nav = openConnectedInbox(LocalApp.signIn());
            ChatActivity chat = newConversationWithB(nav);
            ((EditText) chat.findViewById(R.id.chat_message_text)).setText("Rounds at nine?");
            chat.findViewById(R.id.chat_send_button).performClick();
            until(() -> sent.size() == 1, "the text sent");
            chat.findViewById(R.id.chat_attach_button).performClick();
            Intent photo = shadowOf(chat).getNextStartedActivity();
            CameraActivityLegacy camera = Robolectric.buildActivity(CameraActivityLegacy.class, photo).setup().get();
            camera.findViewById(R.id.button_capture).performClick();
            shadowOf(chat).receiveResult(photo, 1000, shadowOf(camera).getResultIntent());
            until(() -> sent.size() == 2, "the picture sent");
            // As if A had sent the text two minutes and the picture one minute ago.
            sent.get(0).sentAt -= 120_000;
            sent.get(1).sentAt -= 60_000;
            String tokenOfA = messages().getRelyingPartyToken();

            nav.onNavigationDrawerItemSelected(R.string.title_settings);
            idle();
            nav.findViewById(R.id.settings_signout).performClick();
            Intent signedOut = await(() -> shadowOf(nav).getNextStartedActivity(), "A signed out");
            assertEquals(MhaLoginActivity.class.getName(), signedOut.getComponent().getClassName());

            // B signs in: the hub hands both over as unreceived; the inbox lists the conversation.
            NavActivity navOfB = openConnectedInbox(LocalApp.signIn(B, "blue-ward"));
            RecyclerView inbox = navOfB.findViewById(R.id.conversation_list_view);
            until(() -> LocalApp.texts(inbox).contains("Ratched Mildred"), "the conversation in B's inbox");
            inbox.findViewHolderForAdapterPosition(2).itemView.performClick();
            ChatActivity chatOfB = Robolectric.buildActivity(ChatActivity.class, shadowOf(navOfB).getNextStartedActivity()).setup().get();
            ListView rows = chatOfB.findViewById(R.id.chat_message_list);
            until(() -> listed(rows).contains("Rounds at nine?") && showsPicture(rows), "both in B's chat");
            until(() -> sent.stream().allMatch(message -> message.receivedBy.contains(B)), "B's receipts");
            MessagingServer.Attachment picture = local.servers.state.attachments.get(sent.get(1).attachments.get(0).get("FileId"));
            assertEquals(List.of(B), picture.downloadedBy);

            // While B is connected, A writes again from another device: it reaches B's chat and inbox at once.
            HubConnection otherDevice = new HubConnection(URLUtil.getIdentityHubURL(), "", true, (text, level) -> { });
            otherDevice.getHeaders().put("SAMLTOKEN", Base64.getEncoder().encodeToString(tokenOfA.getBytes(StandardCharsets.UTF_8)));
            HubProxy hub = otherDevice.createHubProxy("FreedomHub");
            otherDevice.start(new WebsocketTransport((text, level) -> { })).get(10, TimeUnit.SECONDS);
            hub.invoke(JsonElement.class, "register", "Other device").get(10, TimeUnit.SECONDS);
            JsonElement reply = hub.invoke(JsonElement.class, "sendMessage", Map.of("RecipientUsers", List.of(B),
                    "ConversationId", sent.get(0).conversationId, "Extensions", List.of(Map.of("Key", "Message", "Value", "On my way")))).get(10, TimeUnit.SECONDS);
            otherDevice.stop();
            assertEquals("Delivered", reply.getAsJsonObject().getAsJsonObject("Data").get("Result").getAsString());
            until(() -> listed(rows).contains("On my way") && sent.get(2).receivedBy.contains(B), "the new message in B's chat, acknowledged");
            until(() -> LocalApp.texts(inbox).contains("On my way"), "the new message in B's inbox");
            // The chat lists its three messages oldest first.
            String chatOfThree = listed(rows);
            assertTrue(chatOfThree, rows.getAdapter().getCount() == 3 && chatOfThree.startsWith("Rounds at nine?\n") && chatOfThree.endsWith("\nOn my way\n"));
        }
    }

    /** Opens Messages, which connects: the app asks for its sync service, started here as the system would. */
    private static NavActivity openConnectedInbox(Intent afterSignIn) throws InterruptedException {
        NavActivity nav = Robolectric.buildActivity(NavActivity.class, afterSignIn).setup().get();
        nav.onNavigationDrawerItemSelected(R.string.value_messages);
        SwitchCompat hub = await(() -> nav.findViewById(R.id.hub_connection_established), "the inbox");
        Intent sync = await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return started == null || started.getComponent().getClassName().equals(ChatMessageSyncService.class.getName()) ? started : null;
        }, "the sync service asked for");
        Robolectric.buildService(ChatMessageSyncService.class, sync).create().startCommand(0, 1);
        until(() -> hub.isChecked() && hub.getText().length() == 0 && messages().getIsHubConnected(), "the hub connected");
        return nav;
    }

    /** New conversation: finds B by name, picks him and opens the chat the inbox starts for him. */
    private static ChatActivity newConversationWithB(NavActivity nav) throws InterruptedException {
        shadowOf(nav).clickMenuItem(R.id.action_new_conversation);
        Intent pick = shadowOf(nav).getNextStartedActivity();
        NewConversationActivity search = Robolectric.buildActivity(NewConversationActivity.class, pick).setup().get();
        idle();
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("Kildare", true);
        ListView found = search.findViewById(R.id.provider_listView);
        until(() -> found.getAdapter().getCount() == 1, "B found");
        shadowOf(found).performItemClick(0);
        shadowOf(nav).receiveResult(pick, 1011, shadowOf(search).getResultIntent());
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(nav).getNextStartedActivity()).setup().get();
    }

    private static SecuredMessageManager messages() {
        return DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(Supplier<Boolean> condition, String what) throws InterruptedException {
        await(() -> condition.get() ? Boolean.TRUE : null, what);
    }

    /** The texts of the messages a chat lists, its rows below the screen's edge included. */
    private static String listed(ListView rows) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            texts.append(((Message) rows.getAdapter().getItem(i)).getMessageText()).append('\n');
        }
        return texts.toString();
    }

    /** Whether a row of the chat shows an attached picture. */
    private static boolean showsPicture(ListView rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ImageView image = rows.getChildAt(i).findViewById(R.id.attachmentImageViewInMessage);
            if (image.getVisibility() == View.VISIBLE && image.getDrawable() != null) {
                return true;
            }
        }
        return false;
    }

    /** The first non-null value, waiting up to 10 s while the main looper runs (a second of its time per step). */
    private static <T> T await(Supplier<T> value, String what) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        throw new AssertionError("waited in vain for " + what);
    }

    /** The first view of that class in the tree, depth first; null if none. */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPictureIsTakenAfterTheCameraScreenWasPausedAndResumed() throws Exception {
        try (LocalApp local = new LocalApp()) {
            LocalApp.signIn();
            ActivityController<CameraActivityLegacy> camera = Robolectric.buildActivity(CameraActivityLegacy.class).setup();
            // Another app comes to the front for a moment, e.g. a call.
            camera.pause().resume();
            camera.get().findViewById(R.id.button_capture).performClick();
            assertTrue(new File(shadowOf(camera.get()).getResultIntent().getStringExtra("fileName")).isFile());
        }
    }

    @Test
    public void aMessageTheHubRefusesIsShownAsNotSent() throws Exception {
        try (LocalApp local = new LocalApp()) {
            NavActivity nav = openConnectedInbox(LocalApp.signIn());
            ChatActivity chat = newConversationWithB(nav);
            // B's account is closed meanwhile, so the hub refuses the message.
            local.servers.state.users.removeIf(user -> user.name.equals(B));
            ((EditText) chat.findViewById(R.id.chat_message_text)).setText("Rounds at nine?");
            chat.findViewById(R.id.chat_send_button).performClick();
            ListView rows = chat.findViewById(R.id.chat_message_list);
            until(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.mesgSentStatus).getVisibility() == View.VISIBLE,
                    "the message shown as not sent");
            assertEquals("Failed to send the message", ((TextView) rows.getChildAt(0).findViewById(R.id.mesgSentStatus)).getText().toString());
        }
    }
}
