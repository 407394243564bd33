package com.talmezo.fluencyflex.gui.secured_message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.data_access.SecuredMessageManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One conversation: its messages with inline image attachments, a text box to reply and a camera
 * button to send a photo. Opened from the inbox with "conversationIds", or for a new conversation
 * with "conversationId" and the chosen "recipients".
 */
public class ChatActivity extends HandleBackgroundingActivity {
    private static final Logger logger = LoggerFactory.getLogger(ChatActivity.class.getSimpleName());
    private static final int REQUEST_PHOTO = 1000;

    private SecuredMessageManager securedMessageManager;
    private String conversationId;
    private List<Pair<String, String>> recipients = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private EditText messageText;

    private final BroadcastReceiver messageReturnedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setContentView(R.layout.activity_chat);
        securedMessageManager = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager();

        Intent intent = getIntent();
        conversationId = intent.hasExtra("conversationIds") ? intent.getStringExtra("conversationIds")
                : intent.getStringExtra("conversationId");
        if (intent.hasExtra("recipients")) {
            RecipientList recipientList = new Gson().fromJson(intent.getStringExtra("recipients"), RecipientList.class);
            recipients.addAll(recipientList.getRecipientUsers());
        }
        if (intent.hasExtra("displayName")) {
            setTitle(intent.getStringExtra("displayName"));
        }

        chatAdapter = new ChatAdapter(this, messages);
        ((ListView) findViewById(R.id.chat_message_list)).setAdapter(chatAdapter);
        messageText = (EditText) findViewById(R.id.chat_message_text);
        findViewById(R.id.chat_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    messageText.setText("");
                    new SendMessageTask(text, null).execute();
                }
            }
        });
        findViewById(R.id.chat_attach_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ChatActivity.this, CameraActivityLegacy.class), REQUEST_PHOTO);
            }
        });
        loadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReturnedReceiver, new IntentFilter(SecuredMessageManager.MESSAGE_RETURNED_ACTION));
        loadMessages();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReturnedReceiver);
        super.onPause();
    }

    private void loadMessages() {
        List<Message> conversation = securedMessageManager.getMessageListForAConversation(conversationId);
        messages.clear();
        if (conversation != null) {
            messages.addAll(conversation);
        }
        // The manager's list comes in no order: oldest first, as the message list sorts them.
        new MessageListAdapter().sortMessages(messages);
        // Replies go to everyone in the conversation: the recipients of its messages and their
        // other authors.
        if (recipients.isEmpty()) {
            String me = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager()
                    .getMhaUserId(DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername());
            for (Message message : messages) {
                if (message.getAuthorId() != null && !message.getAuthorId().equals(me)) {
                    addRecipient(new Pair<>(message.getAuthorId(), message.getAuthorName()));
                }
                if (message.getRecipientUsers() != null) {
                    for (Pair<String, String> user : message.getRecipientUsers()) {
                        if (!user.first.equals(me)) {
                            addRecipient(user);
                        }
                    }
                }
            }
        }
        chatAdapter.notifyDataSetChanged();
        for (Message message : messages) {
            if (!message.getIsRead()) {
                securedMessageManager.sendMessageAck(message.getMessageId(), conversationId);
            }
        }
    }

    private void addRecipient(Pair<String, String> user) {
        for (Pair<String, String> known : recipients) {
            if (known.first.equals(user.first)) {
                return;
            }
        }
        recipients.add(user);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && data != null && data.getStringExtra("fileName") != null) {
            new SendMessageTask("", data.getStringExtra("fileName")).execute();
        }
    }

    /**
     * Fetches a message's attachment in the background and shows it in the row that asked.
     */
    public void downloadAndOpenInlineAttachment(final String messageId, String attachmentId, final ChatActivityChatAdapterInterface holder) {
        logger.debug("downloading attachment " + attachmentId + " of message " + messageId);
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                Message message = securedMessageManager.getMessage(messageId);
                if (message != null && securedMessageManager.downloadAttachments(message)) {
                    return securedMessageManager.getAttachmentBinaryData(messageId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(byte[] data) {
                if (data != null) {
                    holder.setInlineImage(data);
                }
            }
        }.execute();
    }

    private class SendMessageTask extends AsyncTask<Void, Void, Boolean> {
        private final String text;
        private final String photoPath;

        SendMessageTask(String text, String photoPath) {
            this.text = text;
            this.photoPath = photoPath;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<Map<String, String>> attachments = new ArrayList<>();
            if (photoPath != null) {
                String fileName = FilenameUtils.getName(photoPath);
                String fileId = securedMessageManager.uploadAttachment(fileName, photoPath);
                if (fileId == null) {
                    return false;
                }
                Map<String, String> attachment = new HashMap<>();
                attachment.put("FileId", fileId);
                attachment.put("FileName", fileName);
                attachment.put("FullFilePath", photoPath);
                attachment.put("localId", UUID.randomUUID().toString());
                attachments.add(attachment);
            }
            return securedMessageManager.sendMessage(null, conversationId, recipients, text, attachments);
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            if (!Boolean.TRUE.equals(sent)) {
                Toast.makeText(ChatActivity.this, R.string.chat_not_sent, Toast.LENGTH_LONG).show();
            }
            loadMessages();
        }
    }
}
