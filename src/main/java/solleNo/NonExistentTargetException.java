/*
 * Exception reporting a branch target name that a lookup could not find.
 */
package solleNo;

public class NonExistentTargetException extends Exception
{
	private String neTarget;
	
	public NonExistentTargetException(String neTarget)
	{
		this.neTarget = neTarget;
	}
	
	public String toString()
	{
		return "LEGISS: branch target " + neTarget + " does not exist";
	}

}
