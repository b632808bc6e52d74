/*
 * Does fixed-point maths on ints with 12 fraction bits, so ONE (4096) stands for 1.0 and PI holds
 * pi scaled by 4096. sqrt uses divide for its Newton steps. sin folds its angle and evaluates a
 * polynomial, and cos, atan and atan2 reduce to sin and asin.
 */
package unnamed;

public abstract class FixedMath
{
	private static int SHIFT = 12;
	private static int ONE = 4096;
	private static int MASK = 4095;
	private static int ZERO = 0;
	private static int PI_FIXED = 12868;
	private static int[] table = { ONE, 11134, 30266, 82270, 223636 };
	public static int PI = PI_FIXED;

	private FixedMath()
	{
	}

	public static final int shiftRight(int v)
	{
		return v >> SHIFT;
	}

	public static final int shiftLeft(int v)
	{
		return v << SHIFT;
	}

	public static final int max(int v0, int v1)
	{
		return v0 >= v1 ? v0 : v1;
	}

	public static final int multiply(int v0, int v1)
	{
		boolean negative = ((v0 < 0) && (v1 > 0)) || ((v0 > 0) && (v1 < 0));

		int t = SHIFT;
		int u = MASK;
		// When either operand has no fraction bits it is a whole number, and one shift gives an
		// exact product: 2.0 (8192) times 1.5 (6144) is (8192>>12)*6144 = 12288, which is 3.0.
		if ((v0 & u) == ZERO)
		{
			return (v0 >> t) * v1;
		} else if ((v1 & u) == ZERO)
		{
			return v0 * (v1 >> t);
		} else
		{
			if (v0 < 0) v0 = -v0;
			if (v1 < 0) v1 = -v1;

			// Each pass drops one bit of precision from both magnitudes and the mask until both
			// fit below 2^(31-t), so the partial products fit in an int. The shift by SHIFT - t
			// then restores the scale.
			while (max(v0, v1) >= (1 << (31 - t)))
			{
				v0 >>= 1;
				v1 >>= 1;
				u >>= 1;
				t--;
			}

			int r = (v0 >> t) * (v1 >> t);
			r <<= t;
			r = (r + ((((v0 & u) * (v1 & u)) >> t)
					+ (((v0 & ~u) * (v1 & u)) >> t)
					+ (((v0 & u) * (v1 & ~u)) >> t)))
					<< (SHIFT - t);

			if (r < 0)
				throw new ArithmeticException("Overflow");

			return negative ? -r : r;
		}
	}

	public static final int divide(int v0, int v1)
	{
		boolean negative = ((v0 < 0) && (v1 > 0)) || ((v0 > 0) && (v1 < 0));

		int t = SHIFT;
		// A zero divisor takes the whole-number branch, where Java's integer division throws
		// ArithmeticException.
		if (v1 == ONE)
		{
			return v0;
		} else if ((v1 & MASK) == ZERO)
		{
			return v0 / (v1 >> t);
		} else
		{
			if (v0 < 0) v0 = -v0;
			if (v1 < 0) v1 = -v1;

			while (max(v0, v1) >= (1 << (31 - t)))
			{
				v0 >>= 1;
				v1 >>= 1;
				t--;
			}

			int r = (v0 << t) / v1;
			r <<= SHIFT - t;

			return negative ? -r : r;
		}
	}

	public static final int abs(int v)
	{
		return v < 0 ? -v : v;
	}

	public static final int sqrt(int v, int n)
	{
		if (v < 0)
			v = 0;

		if (v == 0)
			return 0;

		// Newton's method starts from (v + ONE)/2, and each of the n steps averages r with v/r.
		int r = (v + ONE) >> 1;
		for (int i = 0; i < n; i++)
			r = (r + divide(v, r)) >> 1;

		if (r < 0)
			throw new ArithmeticException("Overflow");

		return r;
	}

	public static final int sqrt(int v)
	{
		return sqrt(v, 16);
	}

	public static final int sin(int v)
	{
		int a;

		if ((a = multiply(v, divide(shiftLeft(180), PI)) % shiftLeft(360)) < ZERO)
			a = shiftLeft(360) + a;

		int r = a;
		// Folds the degree angle into [-90, 90], where sine keeps its value.
		if (a >= shiftLeft(90) && a < shiftLeft(270))
			r = shiftLeft(180) - a;
		else if (a >= shiftLeft(270) && a < shiftLeft(360))
			r = -(shiftLeft(360) - a);

		// Dividing by 90 maps the folded angle to [-1.0, 1.0]. At i = ONE the coefficients sum to
		// -18+326-2646+6434 = 4096, so the result is 1.0.
		int i = r / 90;
		int is = i;
		i = multiply(i, i);

		return multiply(multiply(multiply(multiply(-18 >> ZERO, i) + (326 >> ZERO), i) - (2646 >> ZERO), i) + (6434 >> ZERO), is);
	}

	public static final int asin(int v)
	{
		if (abs(v) > ONE) { throw new ArithmeticException("Bad Input"); }
		boolean sign = v < ZERO;

		if (v < ZERO) v = -v;

		int poly = multiply(multiply(multiply(multiply(35 >> ZERO, v) - (146 >> ZERO), v) + (347 >> ZERO), v) - (877 >> ZERO), v) + (6434 >> ZERO);
		v = PI / 2 - multiply(sqrt(ONE - v), poly);

		return sign ? -v : v;
	}

	public static final int cos(int v)
	{
		return sin(PI / 2 - v);
	}

	public static final int atan(int v)
	{
		return asin(divide(v, sqrt(ONE + multiply(v, v))));
	}

	public static final int atan2(int v0, int v1)
	{
		int r;
		if (v1 > 0)
		{
			r = atan(divide(v0, v1));
		} else if (v1 < 0)
		{
			r = (v0 >= ZERO ? PI : -PI) + atan(divide(v0, v1));
		} else if (v1 == 0 && v0 == 0)
			throw new ArithmeticException("Bad Input");
		else
		{
			r = (v0 >= ZERO ? PI : -PI) / 2;
		}

		return r;
	}
}
