package com.zenlerex.am.zwutils.Tests;

import com.zenlerex.am.zwutils.Logging.GroupLogger;

/**
 * A test program: preTask prepares it, doTest runs it and answers 0 on success. main runs the
 * test class it is given, e.g. "Base com.zenlerex.am.asi.reports.v28.tests.PBConv".
 */
public abstract class Base
{
	protected final String Name;
	protected final GroupLogger Log;
	
	protected Base(String TestName)
	{
		Name = TestName;
		Log = new GroupLogger(TestName);
	}
	
	protected void preTask()
	{
		Log.Info("Starting test '%s'", Name);
	}
	
	protected abstract int doTest() throws Throwable;
	
	public int run() throws Throwable
	{
		preTask();
		return doTest();
	}
	
	public static void main(String[] Args) throws Throwable
	{
		Class<?> TestClass = Class.forName(Args[0]);
		Base Test = (Base) TestClass.getConstructor(String.class).newInstance(TestClass.getSimpleName());
		System.exit(Test.run());
	}
}
