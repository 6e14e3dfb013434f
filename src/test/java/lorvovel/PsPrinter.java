package lorvovel;

import java.io.ByteArrayOutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

/**
 * Test helper, not a printer: the one print service the tests' JVM sees, since the build points
 * CUPS_SERVER at a port where nothing listens; it writes the PostScript that a print job makes
 * into {@link #printed}.
 */
public class PsPrinter extends PrintServiceLookup {
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	public PrintService getDefaultPrintService() {
		return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE,
				"application/postscript")[0].getPrintService(printed);
	}

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		return getPrintServices();
	}

	public PrintService[] getPrintServices() {
		return new PrintService[] {getDefaultPrintService()};
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}
}
