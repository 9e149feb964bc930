/*
 * Sends SMS either by handing a prepared message to the device's composer app or directly through
 * SmsManager, reporting sent, delivered and failed outcomes to callbacks. with() creates one
 * process-wide Messaging that holds the application context, and returns a new MessageBuilder that
 * fills a Message; byComposer or byApp then picks the route. For direct sends, each recipient gets
 * a numeric id. That id keys a static table of callback bundles and travels as an extra on the
 * pending broadcasts. The two receivers read the id back, look up the bundle and call the listener
 * that matches the result code, and stopListening unregisters both receivers.
 */
package co.selrania.android.contacts.sms;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Messaging {

    // These actions are used both for the pending intents given to SmsManager and for the
    // receivers' filters, so each pair must stay equal.
    private static final String SENT = "SMS_SENT";
    private static final String DELIVERED = "SMS_DELIVERED";

    // Maps each send id to the callbacks and text for one recipient; it is created on the first
    // direct send and read by both receivers.
    private static SparseArray<OutgoingMessageBundle> sListeners;

	// Created by the first with() call and reused by later calls, so the context from the first
	// call is the one kept.
	private static Messaging instance;

    private Context context;
    private AppMessageSender messageSender;

    public static synchronized MessageBuilder with(@NonNull Context context) {
		if (Messaging.instance == null) {
			Messaging.instance = new Messaging(context);
		}
		return new MessageBuilder(Messaging.instance);
	}

    private Messaging(@NonNull Context context) {
        // Keeping the application context rather than the caller's lets the singleton outlive any
        // activity that called with().
        this.context = context.getApplicationContext();
        this.messageSender = new AppMessageSender(this);
    }

    public static class Message {

        /**
         * Null leaves the platform's default service centre in use.
         */
        private String scAddress = null;
        /**
         * Recipients keep insertion order and duplicates; each entry becomes its own send or
         * composer address.
         */
        private List<String> recipients = new Vector<>();
        private String body;
        /**
         * data and port are used only when body is null; MessageBuilder.data sets them.
         */
        private byte[] data;
        private short port;

        public void setScAddress(String scAddress) {
            this.scAddress = scAddress;
        }

        public Message() {}

        @SuppressWarnings("unused")
        public Message(@NonNull String recipient, @NonNull String body) {
            this.recipients.add(recipient);
            this.body = body;
        }

        public void addRecipient(@NonNull String recipient) {
            this.recipients.add(recipient);
        }

        public void addRecipients(@NonNull String... recipients) {
            this.recipients.addAll(Arrays.asList(recipients));
        }

        public void addRecipients(@NonNull List<String> recipients) {
            this.recipients.addAll(recipients);
        }

        public void setBody(@NonNull String body) {
            this.body = body;
        }

        public void setData(short port, byte[] data) {
        }
    }

	// Turns the built message into an ACTION_SENDTO intent for whichever app handles sms: URIs,
	// and the user sends it from there; no listeners fire on this route.
	public static class ComposerMessageHandler {

		private Message mMessage;

		ComposerMessageHandler(@NonNull Message message) {
			mMessage = message;
		}

		@NonNull
		public Intent getIntent() {
			// Recipients are comma-joined into the URI, so ["111", "222"] gives "sms:111,222"; the
			// body travels as the sms_body extra.
			Uri uri = Uri.parse("sms:" + (mMessage.recipients != null ? TextUtils.join(",", mMessage.recipients) : ""));
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			if (mMessage.body != null) {
				intent.putExtra("sms_body", mMessage.body);
			}
			return intent;
		}

		/**
		 * Throws ActivityNotFoundException when no installed app handles the intent.
		 */
		public void start(@NonNull Context context) throws ActivityNotFoundException {
			context.startActivity(getIntent());
		}
	}

	// Sends from this app and routes the outcome to the listeners set by the chained onSent,
	// onDelivered and onFailed calls, which must come before send().
	public static class AppMessageHandler {

		private Messaging mMessaging;
		private Message mMessage;
		private MessageSentListener mSentListener;
		private MessageDeliveredListener mDeliveredListener;
		private MessageFailedListener mFailedListener;
		/**
		 * Counter is shared by all handlers, so each send gets its own entry in the shared
		 * sListeners.
		 */
		private static int sNextId = 0;

		AppMessageHandler(@NonNull Messaging messaging, @NonNull Message message) {
			mMessaging = messaging;
			mMessage = message;
		}

		@NonNull
		@SuppressWarnings("WeakerAccess")
		public AppMessageHandler onSent(@NonNull MessageSentListener listener) {
			mSentListener = listener;
			return this;
		}

		@NonNull
		@SuppressWarnings("WeakerAccess")
		public AppMessageHandler onDelivered(@NonNull MessageDeliveredListener listener) {
			mDeliveredListener = listener;
			return this;
		}

		@NonNull
		public AppMessageHandler onFailed(@NonNull MessageFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		@RequiresPermission(Manifest.permission.SEND_SMS)
		public void send() {
			// A failed listener needs both receivers, because the sent broadcast and the delivery
			// broadcast can each report a failure.
			boolean sent = (mSentListener != null || mFailedListener != null);
			boolean delivered = (mDeliveredListener != null || mFailedListener != null);
	
			if (sent) {
				// Registered once, however many sends; stopListening unregisters it.
				mMessaging.messageSender.registerSentReceiver();
			}
			if (delivered) {
				mMessaging.messageSender.registerDeliveryReceiver();
			}
	
			SmsManager smsManager = SmsManager.getDefault();
			int smsId;
			Intent sentIntent;
			Intent deliveryIntent;

			// Created on first use and shared by all sends; the receivers look entries up after
			// the broadcasts arrive.
			if (sListeners == null) {
				sListeners = new SparseArray<>();
			}

			for (String recipient : mMessage.recipients) {
				sentIntent = null;
				deliveryIntent = null;
				if (sent) {
					sentIntent = new Intent(SENT);
					sentIntent.setPackage(mMessaging.context.getPackageName());
				}
				if (delivered) {
					deliveryIntent = new Intent(DELIVERED);
					deliveryIntent.setPackage(mMessaging.context.getPackageName());
				}
				// Ids start at 0, so a real id differs from the -1 the receivers treat as a
				// missing extra.
				smsId = sNextId++;

				// Each recipient gets its own bundle so callbacks report the right recipient
				OutgoingMessageBundle bundle = new OutgoingMessageBundle();
				bundle.sentListener = mSentListener;
				bundle.deliveredListener = mDeliveredListener;
				bundle.failedListener = mFailedListener;
				bundle.recipient = recipient;
				bundle.body = mMessage.body;
				sListeners.put(smsId, bundle);

				// The id travels as an extra so the receivers can find this recipient's bundle in
				// sListeners.
				if (sentIntent != null) {
					sentIntent.putExtra(KEY_SMS_ID, smsId);
				}
				if (deliveryIntent != null) {
					deliveryIntent.putExtra(KEY_SMS_ID, smsId);
				}

                if (mMessage.body != null) {
                    // A long body splits into several parts, and each part adds the same id-tagged
                    // PendingIntent, so one broadcast per part can arrive and a listener can be
                    // called once per part.
                    ArrayList<String> parts = smsManager.divideMessage(mMessage.body);
                    int partCount = parts.size();
                    ArrayList<PendingIntent> sentPis = new ArrayList<>();
                    ArrayList<PendingIntent> deliveryPis = new ArrayList<>();
                    for (int i = 0; i < partCount; i++) {
                        if (sentIntent != null) {
                            // Using smsId as the request code keeps each recipient's PendingIntent
                            // distinct; with flags 0, a matching earlier one would be reused with
                            // its old sms_id extra, because extras do not count when intents are
                            // compared.
                            sentPis.add(PendingIntent.getBroadcast(mMessaging.context, smsId, sentIntent, 0));
                        }
                        if (deliveryIntent != null) {
                            deliveryPis.add(PendingIntent.getBroadcast(mMessaging.context, smsId, deliveryIntent, 0));
                        }
                    }
                    // When no listener asked for an outcome, its list stays empty, so no
                    // PendingIntent is given for that outcome.
                    smsManager.sendMultipartTextMessage(recipient, mMessage.scAddress, parts, sentPis, deliveryPis);
                } else {
                    // Without a body, the data and port set by MessageBuilder.data go out as one
                    // binary message carrying the same id-tagged pending intents.
                    smsManager.sendDataMessage(recipient, mMessage.scAddress, mMessage.port, mMessage.data,
                            sentIntent != null ? PendingIntent.getBroadcast(mMessaging.context, smsId, sentIntent, 0) : null,
                            deliveryIntent != null ? PendingIntent.getBroadcast(mMessaging.context, smsId, deliveryIntent, 0) : null);
                }
			}
		}
	}

	// Base of MessageBuilder that chooses how the built message leaves the app; each call returns
	// a new handler over the same Message, so later builder changes still reach it.
	public static class MessageHandlerDefiner {

        protected Messaging mMessaging;
        protected Message mMessage;

        MessageHandlerDefiner(@NonNull Messaging messaging, @NonNull Message message) {
		    mMessaging = messaging;
            mMessage = message;
		}

		@NonNull
		@SuppressWarnings("WeakerAccess")
		public ComposerMessageHandler byComposer() {
			return new ComposerMessageHandler(mMessage);
		}

		@NonNull
		public AppMessageHandler byApp() {
			return new AppMessageHandler(mMessaging, mMessage);
		}
	}

    // Returned by Messaging.with; each setter changes its single Message and returns this for
    // chaining.
    public static class MessageBuilder extends MessageHandlerDefiner {

        MessageBuilder(@NonNull Messaging messaging) {
            super(messaging, new Message());
        }

        /**
         * Results that arrive after this call reach no listener; when a receiver is not
         * registered, the IllegalArgumentException is caught and the call simply returns.
         */
        public void stopListening() {
            mMessaging.messageSender.unregisterSentReceiver();
            mMessaging.messageSender.unregisterDeliveryReceiver();
        }

        @NonNull
        public MessageBuilder to(@NonNull String recipient) {
            mMessage.addRecipient(recipient);
            return this;
        }

        @NonNull
        public MessageBuilder to(@NonNull String... recipients) {
            mMessage.addRecipients(recipients);
            return this;
        }

        @NonNull
        public MessageBuilder to(@NonNull List<String> recipients) {
            mMessage.addRecipients(recipients);
            return this;
        }

        @NonNull
        public MessageBuilder body(@NonNull String body) {
            mMessage.setBody(body);
            return this;
        }

        @NonNull
        public MessageBuilder data(short port, byte[] data) {
            mMessage.port = port;
            mMessage.data = data;
            return this;
        }
    }

	// Copies the listeners, recipient and body at send time, so changing the handler afterwards
	// does not affect callbacks that are already pending.
	static class OutgoingMessageBundle {
		String recipient;
		String body;
		MessageSentListener sentListener;
		MessageDeliveredListener deliveredListener;
		MessageFailedListener failedListener;
	}

	public interface MessageSentListener {
		void onMessageSent(@NonNull String recipient, @NonNull String body);
	}

	public interface MessageDeliveredListener {
		void onMessageDelivered(@NonNull String recipient, @NonNull String body, byte[] pdu);
	}

	public interface MessageFailedListener {
		void onMessageFailed(@NonNull String recipient, @NonNull String body, int errorCode);
	}

	// Extra key that holds the send id on both the sent and the delivery intents.
	private static final String KEY_SMS_ID = "sms_id";

    // Owns the two broadcast receivers; AppMessageHandler.send registers them and
    // MessageBuilder.stopListening unregisters them.
    public static class AppMessageSender {

        private Messaging mMessaging;

        public AppMessageSender(@NonNull Messaging messaging) {
            mMessaging = messaging;
        }

        private void registerSentReceiver() {
            // An earlier send's registration is dropped first, so each broadcast reaches it once.
            unregisterSentReceiver();
            // Requiring SEND_SMS from the broadcaster means only senders that hold that permission
            // reach this receiver.
            mMessaging.context.registerReceiver(mSentReceiver, new IntentFilter(SENT), Manifest.permission.SEND_SMS, null);
        }

        private void registerDeliveryReceiver() {
            unregisterDeliveryReceiver();
            mMessaging.context.registerReceiver(mDeliveryReceiver, new IntentFilter(DELIVERED), Manifest.permission.SEND_SMS, null);
        }

        private void unregisterSentReceiver() {
            try {
                mMessaging.context.unregisterReceiver(mSentReceiver);
            } catch (IllegalArgumentException e) { /* Receiver was not registered */ }
        }

        private void unregisterDeliveryReceiver() {
            try {
                mMessaging.context.unregisterReceiver(mDeliveryReceiver);
            } catch (IllegalArgumentException e) { /* Receiver was not registered */ }
        }

        private BroadcastReceiver mSentReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a broadcast without an id; such broadcasts, and ids with no stored
                // bundle, are ignored.
                int smsId = intent.getIntExtra(KEY_SMS_ID, -1);
                if (smsId == -1) {
                    return;
                }
                OutgoingMessageBundle bundle = sListeners.get(smsId);
                if (bundle == null) {
                    return;
                }

                // -1 is dispatched as success, the four listed error codes go to the failed
                // listener with that code, and any other code is ignored.
                int status = getResultCode();
                switch (status) {
                    case -1:
                        if (bundle.sentListener == null) {
                            return;
                        }
                        bundle.sentListener.onMessageSent(bundle.recipient, bundle.body);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        if (bundle.failedListener == null) {
                            return;
                        }
                        bundle.failedListener.onMessageFailed(bundle.recipient, bundle.body, status);
                        break;
                }
            }
        };

        private BroadcastReceiver mDeliveryReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int smsId = intent.getIntExtra(KEY_SMS_ID, -1);
                if (smsId == -1) {
                    return;
                }
                OutgoingMessageBundle bundle = sListeners.get(smsId);
                if (bundle == null) {
                    return;
                }

                // For delivery, -1 calls the delivered listener with the pdu extra, 0 calls the
                // failed listener with error code 0, and other codes are ignored.
                int status = getResultCode();
                switch(status) {
                    case -1:
                        if (bundle.deliveredListener == null) {
                            return;
                        }
                        byte[] pdu = intent.getByteArrayExtra("pdu");
                        bundle.deliveredListener.onMessageDelivered(bundle.recipient, bundle.body, pdu);
                        break;
                    case 0:
                        if (bundle.failedListener == null) {
                            return;
                        }
                        bundle.failedListener.onMessageFailed(bundle.recipient, bundle.body, status);
                        break;
                }
            }
        };
    }
}
