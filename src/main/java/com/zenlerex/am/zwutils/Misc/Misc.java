package com.zenlerex.am.zwutils.Misc;

/**
 * Assertion and failure helpers. None of the failing forms returns: each throws.
 */
public class Misc
{
	protected static String Format(String Fmt, Object... Args)
	{
		// Text without arguments is taken as it is, so a '%' in it does no harm.
		return (Args == null || Args.length == 0) ? Fmt : String.format(Fmt, Args);
	}
	
	/**
	 * Always checked, unlike Java's assert.
	 */
	public static void ASSERT(boolean Cond)
	{
		if (!Cond)
			throw new AssertionError("Assertion failed");
	}
	
	public static void ASSERT(boolean Cond, String Fmt, Object... Args)
	{
		if (!Cond)
			throw new AssertionError(Format(Fmt, Args));
	}
	
	public static void FAIL(String Fmt, Object... Args)
	{
		throw new RuntimeException(Format(Fmt, Args));
	}
	
	/**
	 * Throws an instance of exactly the given class, built with its (String) constructor.
	 */
	public static void FAIL(Class<? extends Throwable> ExceptClass, String Fmt, Object... Args)
	{
		Throwable Except;
		try
		{
			Except = ExceptClass.getConstructor(String.class).newInstance(Format(Fmt, Args));
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(Format(Fmt, Args), e);
		}
		Misc.<RuntimeException>Throw(Except);
	}
	
	/**
	 * Unchecked exceptions and errors go on unchanged; checked ones are wrapped.
	 */
	public static void CascadeThrow(Throwable Except)
	{
		if (Except instanceof RuntimeException)
			throw (RuntimeException) Except;
		if (Except instanceof Error)
			throw (Error) Except;
		throw new RuntimeException(Except);
	}
	
	public static void CascadeThrow(Throwable Except, String Message)
	{
		throw new RuntimeException(Message, Except);
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void Throw(Throwable Except) throws T
	{
		throw (T) Except;
	}
}
