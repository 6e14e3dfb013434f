package lorvovel;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that takes no more characters than its limit; an insert that would pass
 * the limit is refused whole.
 */
@SuppressWarnings("serial")
public class JTextFieldLimit extends PlainDocument
{
	private int limit;

	JTextFieldLimit(int limit)
	{
		this.limit = limit;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		if (str == null) return;
		if ((getLength() + str.length()) <= limit)
		{
			super.insertString(offset, str, attr);
		}
	}
}
