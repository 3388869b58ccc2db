/*
 * Replaces the platform password transformation, which shows each newly typed character briefly,
 * with a sequence that reports '*' at every index but keeps the source's length, so the field
 * draws one star per character from the moment it is typed.
 */
package info.meltanix.textencryptor;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

// Shows each character of the password as '*', at once.
public class MyTransformation extends PasswordTransformationMethod {
	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new Stars(source);
	}

	private static class Stars implements CharSequence {
		private final CharSequence source;

		Stars(CharSequence source) {
			this.source = source;
		}

		public char charAt(int index) {
			return '*';
		}

		public int length() {
			return source.length();
		}

		public CharSequence subSequence(int start, int end) {
			// Slices are wrapped again, so every part taken from the view stays masked.
			return new Stars(source.subSequence(start, end));
		}

		@Override
		public String toString() {
			// StringBuilder copies through charAt, so the string is all stars and never the
			// password.
			return new StringBuilder(this).toString();
		}
	}
}
