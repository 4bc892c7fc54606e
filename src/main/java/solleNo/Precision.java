package solleNo;

/*
 * Tags which precision of a data value is active
 */
enum Precision
{
	/**
	 * Selects whether a single or double value applies.
	 */
	SINGLE,
	DOUBLE
}
