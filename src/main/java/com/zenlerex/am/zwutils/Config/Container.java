/*
 * Create builds the Mutable form through its public no-argument constructor, fills it, then passes
 * it with the log group to the ReadOnly form's public (GroupLogger, Mutable) constructor; the
 * Container keeps only that view, which reflect returns.
 */
package com.zenlerex.am.zwutils.Config;

import com.zenlerex.am.zwutils.Logging.GroupLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a configuration from a properties file: defaults first, then the file's values, then the
 * validation, and holds the read-only view built from the result.
 */
public class Container<M extends Data.Mutable, R extends Data.ReadOnly>
{
	protected final R View;
	
	protected Container(R ReadOnlyView)
	{
		View = ReadOnlyView;
	}
	
	public R reflect()
	{
		return View;
	}
	
	public static <M extends Data.Mutable, R extends Data.ReadOnly> Container<M, R> Create(
			Class<M> MutableClass, Class<R> ReadOnlyClass, String LogGroup, File ConfigFile,
			String KeyPrefix) throws ReflectiveOperationException, IOException
	{
		GroupLogger Log = new GroupLogger(LogGroup);
		M Mutable = MutableClass.getConstructor().newInstance();
		// Set before loadDefaults, so that loading can already log.
		Mutable.Log = Log;
		Mutable.loadDefaults();
		
		Properties Values = new Properties();
		Log.Info("Loading configuration '%s'", ConfigFile);
		// A missing or unreadable file throws IOException out of Create, so no Container is built.
		try (InputStream In = new FileInputStream(ConfigFile))
		{
			Values.load(In);
		}
		Mutable.loadFields(new DataMap(Values, KeyPrefix));
		
		Data.Mutable.Validation Check = Mutable.needValidation();
		// needValidation gives null unless a subclass overrides it, and then no check runs.
		if (Check != null)
			Check.validateFields();
		
		return new Container<M, R>(ReadOnlyClass.getConstructor(GroupLogger.class, MutableClass)
				.newInstance(Log, Mutable));
	}
}
