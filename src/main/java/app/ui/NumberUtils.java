/*
 * Static helpers for reading number strings typed with spacing characters and a comma or period
 * decimal separator. isNumeric and toBigDecimal normalise in the same way, removing every
 * character isSpaceChar matches and turning each comma into a period, then hand the text to
 * Double.parseDouble or BigDecimal.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

public abstract class NumberUtils {
	
	
	public static boolean isSeparator(String s) {
		return s.equals(",") || s.equals(".");
	}

	public static boolean isNumeric(String r) {

		String s=r;
		for (int i=0;i<s.length();i++) {
			// i-- re-checks the same index, since the removal shifts the next character into it.
			if (isSpaceChar(s.substring(i, i+1))) {
				s=s.substring(0, i)+s.substring(i+1,s.length());
				i--;
			}
		}

		for (int i=0;i<s.length();i++) {
			if (s.charAt(i)==',') {
				s=s.substring(0,i)+"."+s.substring(i+1,s.length());
			}
		}
		
		try {
			Double.parseDouble(s);
			

		} catch (Exception e) {
			// Empty text fails here, as does text with two separators, such as "1,234.5" becoming
			// "1.234.5".
			return false;
		}

		return true;
	}

	public static boolean isDigit(String s) {
		return s.equals("0") || s.equals("1") || s.equals("2") || s.equals("3") ||
			s.equals("4") || s.equals("5") || s.equals("6") || s.equals("7") || s.equals("8") || s.equals("9");
	}
	
	public static boolean isSpaceChar(String s) {
		return s.equals("\u2009") || s.equals("\ue921") || s.equals("\ue922");
	}
	
	public static boolean isOutside(View view, MotionEvent event) {
		return	 event.getX()<0 || event.getX()>view.getWidth() || event.getY()<0 || event.getY()>view.getHeight();
	}

	public static BigDecimal toBigDecimal(String string) {
		
		String s=string;
		for (int i=0;i<s.length();i++) {
			if (isSpaceChar(s.substring(i, i+1))) {
				s=s.substring(0, i)+s.substring(i+1,s.length());
				i--;
			}
		}
		
		for (int i=0;i<s.length();i++) {
			if (s.charAt(i)==',') {
				s=s.substring(0,i)+"."+s.substring(i+1,s.length());
			}
		}
	
		
		return new BigDecimal(s);
	}
	
}
