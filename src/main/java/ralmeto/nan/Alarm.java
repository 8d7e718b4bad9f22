package ralmeto.nan;

/** Tip polja MainActivity.alarm_; alarm sam je MainActivity.alarm(boolean, Context). */
public class Alarm {
}
