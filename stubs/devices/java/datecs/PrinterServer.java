// Stand-in for datecs.PrinterServer from Datecs' printer SDK sample (a device vendor's code that no
// registry serves). PrintingActivity only declares a field of this type.
package datecs;

public class PrinterServer {
}
