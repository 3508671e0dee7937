/*
 * Gives objects an identity made of their runtime class name and given name, so instances are
 * equal only when both match. The combined string and its hash are computed once in the
 * constructor. equals compares the cached hashes first and then the strings.
 */
package com.zenlerex.am.zwutils.Misc;

public class NameIdentClass
{
	protected final String  Name;
	protected final String  UniqueName;
	protected final int     HashCode;
    protected final int    	HashSeed = 12345; 
	
    protected static String GetUniqueName(NameIdentClass Obj)
    {
    	// Because getClass is resolved at run time, a subclass com.x.Foo named "a" gets
    	// "com.x.Foo:a".
    	return String.format("%s:%s", Obj.getClass().getName(), Obj.Name);
    }
    
	public NameIdentClass(String ObjName) 
	{
		Name = ObjName;
		UniqueName = GetUniqueName(this);
		HashCode = UniqueName.hashCode();
    }
	
	public String getUniqueName()
	{
		return UniqueName;
	}
	
	public String getName()
	{
		return Name;
	}
	
	@Override
	public String toString()
	{
		return getName();		
	}
	
	@Override
	public int hashCode() 
	{ 
		return HashCode;
	} 
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof NameIdentClass)
		{
			NameIdentClass NameIdentObj = NameIdentClass.class.cast(obj);
			if (this.HashCode == NameIdentObj.HashCode)
				return this.UniqueName.equals(NameIdentObj.UniqueName);
		}
		return false;
	}
}
