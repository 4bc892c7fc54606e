/*
 * Exception reporting a data label name that a lookup could not find.
 */
package solleNo;

public class NonExistentLabelException extends Exception
{
	private String neLabel;
	
	public NonExistentLabelException(String neLabel)
	{
		this.neLabel = neLabel;
	}
	
	public String toString()
	{
		return "LEGISS: data label " + neLabel + " does not exist";
	}

}
