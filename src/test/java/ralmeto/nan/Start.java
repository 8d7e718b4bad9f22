package ralmeto.nan;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Zagon programa (README): zažene nadomestni strežnik iz stubs/backend in pod Robolectricom
 * odpre zaganjalno aktivnost iz manifesta (StartApp). Izpiše besedila na zaslonu, shrani
 * target/zaslon.png in konča s stanjem zagona.
 */
public class Start {
	public static void main(String[] args) {
		backend.Backend.start();
		Result r = JUnitCore.runClasses(StartApp.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.out.println((r.getRunCount() - r.getFailureCount()) + " passed, " + r.getFailureCount() + " failed");
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
