/*
 * Holds the intent action strings and notification ids as constants of nested interfaces, so the
 * code that sends an intent and the code that receives it match on the same values. SensorService
 * compares incoming actions with STARTFOREGROUND_ACTION and NEXT_ACTION.
 */
package selnozo.com.disturb.foregroundclasses;

public class Constants {
    public interface ACTION {
        public static String STARTFOREGROUND_ACTION = "selnozo.com.disturb.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "selnozo.com.disturb.action.stopforeground";
        public static String NEXT_ACTION = "selnozo.com.disturb.action.next";
        public static String CANCEL_SCHEDULES = "selnozo.com.disturb.action.cancelschedules";
        public static String NEXT_SCHEDULER = "selnozo.com.disturb.action.nextscheduler";
        public static String START_CALL_SERVICE = "selnozo.com.disturb.action.startcallservice";
        public static String STOP_CALL_SERVICE = "selnozo.com.disturb.action.stopcallservice";
    }

    public interface NOTIFICATION_ID {
        /**
         * startForeground needs a nonzero id. FOREGROUND_SERVICE and CALL_SERVICE both hold 101.
         */
        public static int FOREGROUND_SERVICE = 101;
        public static int CALL_SERVICE = 101;
        public static int SCHEDULER_SERVICE = 102;
        public static int PUSH_NOTIFICATION_SERVICE = 103;
    }
}
