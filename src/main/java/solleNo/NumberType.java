package solleNo;

/**
 * Tags how a numeric value is interpreted.
 */
enum NumberType
{
	INTEGER,
	SPFLOATINGPOINT,  // single precision float
	DPFLOATINGPOINT   // double precision float
}
