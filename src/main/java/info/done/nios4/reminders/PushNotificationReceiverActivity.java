package info.done.nios4.reminders;

/**
 * An activity that push notifications may reach; they name a record as reminders do.
 */
public class PushNotificationReceiverActivity extends ReminderNotificationReceiverActivity {
}
