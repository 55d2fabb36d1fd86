package tools.hadi;

import android.content.Context;

/**
 * Prepares Persian text for display. Reshape_Type_Index selects the mode (ReshapeSelectorDialog
 * sets it): 0 leaves the text as it is, because Android shapes and orders Persian itself; 1
 * replaces each letter by its contextual presentation form (isolated, final, initial or medial,
 * with the lam-alef ligatures); 2 shapes and then puts the line in visual order, for displays
 * without bidi support.
 */
public class PersianReshape
{
	public static int Reshape_Type_Index = 0;

	private static final int NONE = 0;		// never joins (hamza)
	private static final int RIGHT = 2;		// joins only the letter before it: isolated, final
	private static final int DUAL = 4;		// joins both sides: isolated, final, initial, medial

	// {letter, isolated form, type}. The other forms follow the isolated one in Unicode:
	// final = isolated + 1, initial = isolated + 2, medial = isolated + 3.
	private static final int[][] LETTERS =
	{
		{0x0621, 0xFE80, NONE}, {0x0622, 0xFE81, RIGHT}, {0x0623, 0xFE83, RIGHT},
		{0x0624, 0xFE85, RIGHT}, {0x0625, 0xFE87, RIGHT}, {0x0626, 0xFE89, DUAL},
		{0x0627, 0xFE8D, RIGHT}, {0x0628, 0xFE8F, DUAL}, {0x0629, 0xFE93, RIGHT},
		{0x062A, 0xFE95, DUAL}, {0x062B, 0xFE99, DUAL}, {0x062C, 0xFE9D, DUAL},
		{0x062D, 0xFEA1, DUAL}, {0x062E, 0xFEA5, DUAL}, {0x062F, 0xFEA9, RIGHT},
		{0x0630, 0xFEAB, RIGHT}, {0x0631, 0xFEAD, RIGHT}, {0x0632, 0xFEAF, RIGHT},
		{0x0633, 0xFEB1, DUAL}, {0x0634, 0xFEB5, DUAL}, {0x0635, 0xFEB9, DUAL},
		{0x0636, 0xFEBD, DUAL}, {0x0637, 0xFEC1, DUAL}, {0x0638, 0xFEC5, DUAL},
		{0x0639, 0xFEC9, DUAL}, {0x063A, 0xFECD, DUAL}, {0x0641, 0xFED1, DUAL},
		{0x0642, 0xFED5, DUAL}, {0x0643, 0xFED9, DUAL}, {0x0644, 0xFEDD, DUAL},
		{0x0645, 0xFEE1, DUAL}, {0x0646, 0xFEE5, DUAL}, {0x0647, 0xFEE9, DUAL},
		{0x0648, 0xFEED, RIGHT}, {0x0649, 0xFEEF, RIGHT}, {0x064A, 0xFEF1, DUAL},
		{0x067E, 0xFB56, DUAL}, {0x0686, 0xFB7A, DUAL}, {0x0698, 0xFB8A, RIGHT},
		{0x06A9, 0xFB8E, DUAL}, {0x06AF, 0xFB92, DUAL}, {0x06CC, 0xFBFC, DUAL}
	};

	// {alef variant, isolated lam-alef ligature}; the final (joined) ligature is the next code.
	private static final int[][] LAM_ALEF =
	{
		{0x0622, 0xFEF5}, {0x0623, 0xFEF7}, {0x0625, 0xFEF9}, {0x0627, 0xFEFB}
	};

	private static final char TATWEEL = 0x0640;
	private static final char LAM = 0x0644;

	public static String reshape(String text)
	{
		if (text == null)
			return "";
		switch (Reshape_Type_Index)
		{
			case 1:
				return reshapeBase(text);
			case 2:
				return reshape_reverse(text);
			default:
				return text;
		}
	}

	public static String reshape(Context context, int resId)
	{
		return reshape(context.getString(resId));
	}

	/** Contextual shaping only; the logical order of the characters is kept. */
	public static String reshapeBase(String text)
	{
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		int n = text.length();
		for (int i = 0; i < n; i++)
		{
			char c = text.charAt(i);
			int[] letter = find(c);
			if (letter == null)
			{
				sb.append(c);
				continue;
			}
			boolean joinPrev = joinsForward(previousLetter(text, i));
			int nextIdx = nextLetterIndex(text, i);
			char next = nextIdx < n ? text.charAt(nextIdx) : 0;

			if (c == LAM && nextIdx == i + 1)
			{
				int ligature = lamAlef(next);
				if (ligature != 0)
				{
					sb.append((char) (joinPrev ? ligature + 1 : ligature));
					i++;
					continue;
				}
			}

			boolean joinNext = joinsBackward(next);
			int iso = letter[1];
			if (letter[2] == DUAL)
			{
				if (joinPrev && joinNext)
					sb.append((char) (iso + 3));
				else if (joinNext)
					sb.append((char) (iso + 2));
				else if (joinPrev)
					sb.append((char) (iso + 1));
				else
					sb.append((char) iso);
			}
			else if (letter[2] == RIGHT && joinPrev)
				sb.append((char) (iso + 1));
			else
				sb.append((char) iso);
		}
		return sb.toString();
	}

	/**
	 * Shapes, then writes each line in visual (right-to-left) order. Runs of Latin letters and
	 * digits keep their own left-to-right order. A line without Arabic letters is returned as it
	 * is, so passing already reversed text through again does not undo it.
	 */
	public static String reshape_reverse(String text)
	{
		if (text == null)
			return "";
		String[] lines = text.split("\n", -1);
		StringBuilder sb = new StringBuilder(text.length());
		for (int l = 0; l < lines.length; l++)
		{
			if (l > 0)
				sb.append('\n');
			String line = lines[l];
			if (!hasArabicLetter(line))
			{
				sb.append(line);
				continue;
			}
			char[] c = new StringBuilder(reshapeBase(line)).reverse().toString().toCharArray();
			int i = 0;
			while (i < c.length)
			{
				if (isLtr(c[i]))
				{
					int last = i;
					for (int j = i + 1; j < c.length && !isRtl(c[j]); j++)
						if (isLtr(c[j]))
							last = j;
					for (int a = i, b = last; a < b; a++, b--)
					{
						char t = c[a];
						c[a] = c[b];
						c[b] = t;
					}
					i = last + 1;
				}
				else
				{
					c[i] = mirror(c[i]);
					i++;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static int[] find(char c)
	{
		if (c < 0x0621 || c > 0x06CC)
			return null;
		for (int[] letter : LETTERS)
			if (letter[0] == c)
				return letter;
		return null;
	}

	private static int lamAlef(char c)
	{
		for (int[] la : LAM_ALEF)
			if (la[0] == c)
				return la[1];
		return 0;
	}

	// Harakat and other combining marks do not break or make a join.
	private static boolean isTransparent(char c)
	{
		return (c >= 0x064B && c <= 0x065F) || c == 0x0670;
	}

	private static char previousLetter(String text, int i)
	{
		for (int k = i - 1; k >= 0; k--)
			if (!isTransparent(text.charAt(k)))
				return text.charAt(k);
		return 0;
	}

	private static int nextLetterIndex(String text, int i)
	{
		int k = i + 1;
		while (k < text.length() && isTransparent(text.charAt(k)))
			k++;
		return k;
	}

	private static boolean joinsForward(char c)
	{
		if (c == TATWEEL)
			return true;
		int[] letter = find(c);
		return letter != null && letter[2] == DUAL;
	}

	private static boolean joinsBackward(char c)
	{
		if (c == TATWEEL)
			return true;
		int[] letter = find(c);
		return letter != null && letter[2] != NONE;
	}

	private static boolean hasArabicLetter(String s)
	{
		for (int i = 0; i < s.length(); i++)
			if (find(s.charAt(i)) != null)
				return true;
		return false;
	}

	private static boolean isRtl(char c)
	{
		if ((c >= 0x0660 && c <= 0x0669) || (c >= 0x06F0 && c <= 0x06F9))
			return false;
		return (c >= 0x0590 && c <= 0x08FF) || (c >= 0xFB1D && c <= 0xFDFF) || (c >= 0xFE70 && c <= 0xFEFF);
	}

	private static boolean isLtr(char c)
	{
		return !isRtl(c) && Character.isLetterOrDigit(c);
	}

	private static char mirror(char c)
	{
		switch (c)
		{
			case '(': return ')';
			case ')': return '(';
			case '[': return ']';
			case ']': return '[';
			case '{': return '}';
			case '}': return '{';
			case '<': return '>';
			case '>': return '<';
			case '\u00AB': return '\u00BB';
			case '\u00BB': return '\u00AB';
			default: return c;
		}
	}
}
