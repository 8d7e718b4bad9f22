// Stand-in for datecs.PrinterActivity from Datecs' printer SDK sample (a device vendor's code that no
// registry serves). PrintingActivity builds an Intent for it but never starts it.
package datecs;

import android.app.Activity;

public class PrinterActivity extends Activity {
}
