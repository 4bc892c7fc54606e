package solleNo;

/*
 * Operations that MIGHT set flags
 * (note that data is not being compared here).
 */
enum OpToSetFlags
{
	/**
	 * Operation kinds that may set flags.
	 */
	ADD,
	SUB,
	AND,
	FCMPS,
	FCMPD
}
