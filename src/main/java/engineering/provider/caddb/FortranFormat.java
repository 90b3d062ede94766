package engineering.provider.caddb;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes values the way a Fortran WRITE does with a format of I, E and A edit descriptors, such as
 * "(4I8,A8)" or "(5E16.9)". When the descriptors run out before the values, a new record starts
 * with the first descriptor again.
 */
public class FortranFormat {

	private final List<String> descriptors = new ArrayList<String>();

	public FortranFormat(String format) {
		for (String item : format.trim().replaceAll("[()\\s]", "").split(",")) {
			int letter = 0;
			while (Character.isDigit(item.charAt(letter)))
				letter++;
			int repeat = letter == 0 ? 1 : Integer.parseInt(item.substring(0, letter));
			for (int i = 0; i < repeat; i++)
				descriptors.add(item.substring(letter).toUpperCase());
		}
	}

	/** The records that the values make, each ended by a newline. */
	public String write(Object... values) {
		StringBuilder records = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			String descriptor = descriptors.get(i % descriptors.size());
			String[] widths = descriptor.substring(1).split("\\.");
			int width = Integer.parseInt(widths[0]);
			String field;
			if (descriptor.charAt(0) == 'E')
				field = exponential(((Number) values[i]).doubleValue(), Integer.parseInt(widths[1]));
			else
				field = String.valueOf(values[i]);
			records.append(field.length() > width && descriptor.charAt(0) == 'A' ? field.substring(0, width)
					: String.format("%" + width + "s", field));
			if ((i + 1) % descriptors.size() == 0 || i + 1 == values.length)
				records.append('\n');
		}
		return records.toString();
	}

	/** Fortran's Ew.d field without its padding: "0.123456789E+01" for 1.23456789 and d = 9. */
	static String exponential(double value, int digits) {
		if (value == 0)
			return "0." + "0".repeat(digits) + "E+00";
		BigDecimal rounded = new BigDecimal(Math.abs(value)).round(new MathContext(digits));
		int exponent = rounded.precision() - rounded.scale();
		String mantissa = (rounded.unscaledValue().toString() + "0".repeat(digits)).substring(0, digits);
		return (value < 0 ? "-" : "") + "0." + mantissa + (exponent < 0 ? "E-" : "E+")
				+ String.format(Locale.ROOT, "%02d", Math.abs(exponent));
	}
}
