package lorvovel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints the given component on one page, scaled to fit the page's imageable area.
 */
public class Printer implements Printable
{
	private Component comp;

	public Printer(Component comp)
	{
		this.comp = comp;
	}

	public int print(Graphics g, PageFormat pf, int page)
	{
		if (page > 0) return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		double scale = Math.min(pf.getImageableWidth() / comp.getWidth(), pf.getImageableHeight() / comp.getHeight());
		g2.scale(scale, scale);
		comp.printAll(g2);
		return PAGE_EXISTS;
	}
}
