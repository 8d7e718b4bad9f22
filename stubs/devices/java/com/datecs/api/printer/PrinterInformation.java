// Stand-in for com.datecs.api.printer.PrinterInformation from Datecs' printer SDK (a device vendor's
// library that no registry serves). PrintingActivity only stores the value.
package com.datecs.api.printer;

public class PrinterInformation {
}
