/*
 * Tests LEGv8P directly, creating a fresh simulator for each test. Programs and data are written
 * to temp files and loaded the same way the window loads them, then steps and runs are checked.
 * State is read by parsing the text dumps: reg, mem and flags cut fixed word positions out of
 * dumpRegFile and dumpDataMem, so they depend on that layout. runFromReset clears the machine,
 * runs the program and joins registers, memory and output into one string, which lets the
 * single-cycle and pipelined modes be compared as a whole.
 */
package solleNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.function.Executable;

/**
 * The simulator's jobs, through LEGv8P as the window calls it.
 */
class LEGv8PTest {
	private LEGv8P lp;

	@TempDir
	Path dir;

	@BeforeEach
	void freshSimulator() {
		lp = new LEGv8P();
		// Output is reset so that getOutput starts empty for the tests that compare it.
		lp.resetOutput();
	}

	private String load(String program) throws Exception {
		// Each call overwrites the same file and returns the listing the loader produces.
		Path file = dir.resolve("program.s");
		Files.writeString(file, program);
		return lp.loadProg(file.toString());
	}

	private String loadData(String data) throws Exception {
		Path file = dir.resolve("data.dat");
		Files.writeString(file, data);
		return lp.loadData(file.toString());
	}

	// Register n (X0-X31, then F0-F31 as 32-63) read from the register dump
	private long reg(int n) {
		String[] words = lp.dumpRegFile().split("\n")[n < 32 ? n / 8 : n / 8 + 1].trim().split("\\s+");
		return Long.parseUnsignedLong(words[n % 8 + 1], 16);
	}

	// Double word at a byte address, read from the data memory dump
	private long mem(int address) {
		String[] words = lp.dumpDataMem(address).split("\n")[0].trim().split("\\s+");
		// This expects the dump's first line to begin at the 64-byte boundary at or below the
		// address. For example, mem(40) reads word 40%64/8+1 = 6.
		return Long.parseUnsignedLong(words[address % 64 / 8 + 1], 16);
	}

	private String flags() {
		return lp.dumpRegFile().split("\n")[4].trim().split("\\s+")[3];
	}

	// Registers, data memory and output after a run from a clean machine
	private String runFromReset(boolean pipelined) throws Exception {
		lp.resetPC();
		lp.resetRegFile();
		lp.resetFlags();
		lp.resetOutput();
		lp.run(pipelined);
		// The PC line is dropped, so the comparison covers registers, memory and output but not
		// where the PC stops.
		String regs = lp.dumpRegFile().replaceAll("(?m)^ +PC:.*\n", "");
		return regs + lp.dumpDataMem(0) + lp.getOutput();
	}

	@Test
	void loadProgramListsAndAssemblesEachLine() throws Exception {
		String listing = load("// a comment line\nSTART:\n\tADDI X1, XZR, #0X10 // hex\n\tLDUR X2, [X1, #8]\n"
				+ "\tMOVZ X4, #1, LSL, #16\n\tCBZ XZR, END\n\tB START\nEND:\n\n// the end\n\tSTOP\n");

		// The listing drops comments and blank lines, joins a label standing alone on its line to
		// the next instruction, separates with tabs, and writes "LSL, #16" as "LSL #16".
		assertEquals("START:\tADDI\tX1, XZR, #0X10\n\tLDUR\tX2, [X1, #8]\n\tMOVZ\tX4, #1, LSL #16\n\tCBZ\tXZR, END\n"
				+ "\tB\tSTART\nEND:\tSTOP\n", listing);
		// Six instructions plus STOP make 7 lines; lines holding only a label or comment are not
		// counted.
		assertEquals(7, lp.getLinecount());
		RunTimeInstruction addi = lp.getInstructionAt(0);
		assertEquals("START", addi.getLineLabel());
		assertEquals(580, addi.getOp());
		assertEquals(1, addi.getRC());
		assertEquals(31, addi.getRA());
		// The immediate #0X10 is read as hex, giving 16.
		assertEquals(16, addi.getOffset());
		RunTimeInstruction ldur = lp.getInstructionAt(1);
		assertEquals(1986, ldur.getOp());
		assertEquals(2, ldur.getRC());
		assertEquals(1, ldur.getRA());
		assertEquals(8, ldur.getOffset());
		assertEquals(16, lp.getInstructionAt(2).getShamt());
		assertEquals(5, lp.getInstructionAt(3).getTargetLineNumber());
		assertEquals(0, lp.getInstructionAt(4).getTargetLineNumber());
		assertEquals("IF", lp.getInstructionAt(0).getStage());

		// The label on a line of its own names the STOP, and the taken CBZ reaches it
		lp.run(false);
		assertEquals(5, lp.getPC());
		assertEquals(0x10000, reg(4));
	}

	@Test
	void loadProgramRejectsEachParseError() throws Exception {
		// Each case pairs one bad line with the simple class name it must throw. The
		// duplicate-label case spans two lines.
		String[][] cases = {
				{ "FOO X1, X2, X3", "IllegalOpcodeException" },
				{ "ADD X1, X2", "IncorrectArgumentCountException" },
				{ "STOP X1", "IncorrectArgumentCountException" },
				{ "ADD X1, X2, X32", "InvalidRegisterException" },
				{ "FADDS S1, X2, S3", "InvalidRegisterException" },
				{ "ADDI X1, X2, 5", "InvalidConstantException" },
				{ "ADDI X1, X2, #4096", "OffsetOutOfRangeException" },
				{ "LDUR X1, [X2, #256]", "OffsetOutOfRangeException" },
				{ "LDURD D1, [X2, #-256]", "OffsetOutOfRangeException" },
				{ "MOVZ X1, #65536, LSL, #0", "OffsetOutOfRangeException" },
				{ "LSL X1, X2, #64", "ShamtOutOfRangeException" },
				{ "MOVZ X1, #1, LSL, #8", "ShamtOutOfRangeException" },
				{ "MOVZ X1, #1, LSR, #16", "IllegalOpcodeException" },
				{ "L1: NOP\nL1: NOP", "DuplicateLabelException" } };
		for (String[] c : cases) {
			// Program memory is reset between cases so that lines or labels from the previous case
			// cannot trigger a different error.
			lp.resetProgMem();
			Exception e = assertThrows(Exception.class, () -> load(c[0] + "\n"), c[0]);
			assertEquals(c[1], e.getClass().getSimpleName(), c[0]);
			assertTrue(e.toString().startsWith("LEGISS: "), e.toString());
		}
	}

	@Test
	void loadDataAlignsEachDirectiveAndListsItsLabels() throws Exception {
		String listing = loadData("A: .long 1\nB: .asciiz \"Hi\"\nC: .float 1.5\nD: .double 2.5\n"
				+ "E: .asciiz \"a\\tb:\"\nF: .long 0x10, -2\n");

		// "Hi" and its 0 byte fill bytes 8-10; the float is aligned up to 12, the double to 16,
		// and the long after the 5-byte string at 24 (a quoted colon is text) up to 32
		assertEquals(1, mem(0));
		// The low bytes 0x6948 are 'H', 'i' stored little-endian at 8, and the high half is float
		// 1.5 at 12.
		assertEquals(0x3FC00000_00006948L, mem(8));
		assertEquals(Double.doubleToLongBits(2.5), mem(16));
		// The shift leaves 0x3A620961: 'a', tab, 'b', ':' from byte 24, followed by the 0 byte at
		// 28.
		assertEquals(0x0000003A_62096100L >>> 8, mem(24));
		assertEquals(0x10, mem(32));
		assertEquals(-2, mem(40));
		// Label addresses are listed as five lower-case hex digits.
		assertTrue(listing.endsWith("\nA:\t00000\nB:\t00008\nC:\t0000c\nD:\t00010\nE:\t00018\nF:\t00020\n"), listing);

		// Labels are what LDA loads
		load("LDA X1, D\nLDURD D2, [X1, #0]\n");
		lp.run(false);
		// X1 gets D's address, 16, and reg(34) is D2, which holds the loaded double.
		assertEquals(16, reg(1));
		assertEquals(Double.doubleToLongBits(2.5), reg(34));
	}

	@Test
	void loadDataRejectsMalformedValuesAndDuplicateLabels() throws Exception {
		// A malformed number surfaces as a plain NumberFormatException, not as one of the
		// simulator's own exception types.
		assertThrows(NumberFormatException.class, () -> loadData(".long 12x\n"));
		// Clearing data memory keeps anything left by the failed load out of the duplicate check.
		lp.resetDataMem();
		assertThrows(DuplicateLabelException.class, () -> loadData("A: .long 1\nA: .long 2\n"));
	}

	@Test
	void stepAndRunInSingleCycleMode() throws Exception {
		load("ADDI X1, XZR, #5\nADDI X2, X1, #1\nSTOP\n");

		// step returns text naming the executed instruction, and getPC counts instruction lines,
		// so it is 1 after one step.
		assertTrue(lp.step(false).contains("ADDI"));
		assertEquals(1, lp.getPC());
		assertEquals(5, reg(1));
		assertEquals(0, reg(2));

		lp.run(false);
		assertEquals(2, lp.getPC());
		assertEquals(6, reg(2));
	}

	@Test
	void pipelinedRunGivesTheSameResultsAsSingleCycle() throws Exception {
		// Forwarding into the loop and into CBNZ, a taken branch, a load-use stall, and PUTINT
		// and PUTCHAR among the last three instructions before STOP
		load("        ADDI X1, XZR, #5\n        ADD  X2, XZR, XZR\nLOOP:   ADD  X2, X2, X1\n"
				+ "        SUBI X1, X1, #1\n        CBNZ X1, LOOP\n        STUR X2, [XZR, #8]\n"
				+ "        LDUR X4, [XZR, #8]\n        ADD  X5, X4, X4\n        PUTINT X2\n"
				+ "        ADDI X3, XZR, #10\n        PUTCHAR X3\n        STOP\n");

		String singleCycle = runFromReset(false);
		// The loop sums 5+4+3+2+1 = 15. That value is stored and reloaded at 8, and X5 = 15+15 =
		// 30.
		assertTrue(singleCycle.endsWith("15\n"), singleCycle);
		assertEquals(30, reg(5));
		assertEquals(15, mem(8));

		assertEquals(singleCycle, runFromReset(true));
	}

	@Test
	void runEndsAtTheInsertedStopInBothModes() throws Exception {
		load("ADDI X1, XZR, #5\nADDI X2, X1, #1\n");
		// The loader appends a STOP at index 2 when the program has none.
		assertEquals("STOP", lp.getInstructionAt(2).getOpcode());

		for (boolean pipelined : new boolean[] { false, true }) {
			runFromReset(pipelined);
			assertEquals(6, reg(2));
		}
	}

	@Test
	void shiftMoveAndExclusiveStoreGiveTheRightResults() throws Exception {
		load("ADDI X3, XZR, #16\nSUB X3, XZR, X3\nLSR X4, X3, #60\n"
				+ "MOVZ X2, #0XFFFF, LSL, #0\nMOVK X2, #0X1234, LSL, #0\nMOVK X2, #0X5, LSL, #16\n"
				+ "ADDI X1, XZR, #16\nADDI X9, XZR, #7\nADDI X5, XZR, #99\nSTXR X5, X9, [X1]\nLDUR X6, [X1, #0]\n");

		for (boolean pipelined : new boolean[] { false, true }) {
			runFromReset(pipelined);
			// X3 = 0-16 = 0xFFFFFFFFFFFFFFF0, and shifting right by 60 leaves 0xF.
			assertEquals(0xF, reg(4));
			// MOVZ gives 0xFFFF, MOVK replaces the low 16 bits with 0x1234, and the second MOVK
			// puts 5 in bits 16-31, giving 0x51234.
			assertEquals(0x51234, reg(2));
			assertEquals(16, reg(1));
			// STXR stores X5's 99 at X1 = 16 and writes 0 into X9.
			assertEquals(0, reg(9));
			assertEquals(99, reg(6));
			assertEquals(99, mem(16));
		}
	}

	@Test
	void breakpointStopsRunUntilCleared() throws Exception {
		load("ADDI X1, XZR, #1\nADDI X2, XZR, #2\nADDI X3, XZR, #3\nSTOP\n");
		lp.addBreakpoint(2);
		assertTrue(lp.getInstructionAt(2).isBreakpoint());

		lp.run(false);
		// The run stops on the breakpoint line before executing it, so X3 is still 0.
		assertEquals(2, lp.getPC());
		assertEquals(0, reg(3));

		lp.clearBreakpoint(2);
		lp.resetPC();
		lp.run(false);
		assertEquals(3, lp.getPC());
		assertEquals(3, reg(3));

		// Index linecount is one past the last line.
		assertThrows(ProgramMemoryOutOfRangeException.class, () -> lp.addBreakpoint(lp.getLinecount()));
	}

	@Test
	void dumpsShowRegistersMemoryAndStack() throws Exception {
		// SP starts at 0x3FFF8, so the first STUR writes 7 there. The second writes at 72, which
		// is the second word of the row at 0x40.
		load("ADDI X1, XZR, #7\nSTUR X1, [SP, #0]\nSTUR X1, [XZR, #72]\n");
		lp.run(false);

		String regs = lp.dumpRegFile();
		assertTrue(regs.startsWith("X00-X07:  0000000000000000  0000000000000007  "), regs);
		assertTrue(regs.contains("X24-X31:  0000000000000000  0000000000000000  0000000000000000  0000000000000000  "
				+ "000000000003FFF8  000000000003FFF8  "), regs);
		String data = lp.dumpDataMem(0x40);
		assertTrue(data.startsWith("D[00040]:  0000000000000000  0000000000000007  "), data);
		// A data dump is 16 lines.
		assertEquals(16, data.split("\n").length);
		String stack = lp.dumpStack(0x3FFF8);
		// The stack dump starts at the 64-byte row holding 0x3FFF8, so the 7 is that row's last
		// word, and the next line is the lower row 3FF80.
		assertTrue(stack.startsWith("D[3FFC0]:"), stack);
		assertTrue(stack.split("\n")[0].endsWith("  0000000000000007"), stack);
		assertTrue(stack.split("\n")[1].startsWith("D[3FF80]:"), stack);
	}

	@Test
	void resetsClearWhatTheyName() throws Exception {
		loadData("A: .long 5\n");
		load("LDA X1, A\nLDUR X2, [X1, #0]\nCMP X2, X1\nPUTINT X2\n");
		lp.addBreakpoint(1);
		lp.run(false);
		// The first run stops on the breakpoint; the second starts on it and runs on. CMP of 5
		// with X1 = 0, A's address, gives NZVC 0001.
		lp.run(false);
		assertEquals("0001", flags());

		lp.resetPC();
		assertEquals(0, lp.getPC());
		// After the load the first line shows IF, but resetPC clears the stage text.
		assertEquals("", lp.getInstructionAt(0).getStage());
		lp.resetOutput();
		assertEquals("", lp.getOutput());
		lp.resetFlags();
		assertEquals("0000", flags());
		lp.resetRegFile();
		assertEquals(0, reg(2));
		// X28 and X29 reset to 0x3FFF8, not 0.
		assertEquals(0x3FFF8, reg(28));
		assertEquals(0x3FFF8, reg(29));
		lp.resetDataMem();
		assertEquals(0, mem(0));
		loadData("A: .long 6\n");
		lp.resetProgMem();
		assertEquals(0, lp.getLinecount());
		// After resetProgMem the line count is 0 and index 0 reads as a NOP.
		assertEquals("NOP", lp.getInstructionAt(0).getOpcode());
		load("LDA X1, A\nLDUR X2, [X1, #0]\n");
		lp.run(false);
		assertEquals(6, reg(2));
		// Breakpoints do not survive resetProgMem and a fresh load.
		assertFalse(lp.getInstructionAt(1).isBreakpoint());
	}

	private void assertStepThrows(Class<? extends Exception> expected, String program) throws Exception {
		lp.resetProgMem();
		// Memory and registers are reset so that state from the previous case cannot cause or mask
		// the expected error.
		lp.resetRegFile();
		load(program);
		Executable run = () -> lp.run(false);
		// contains rather than startsWith, because ArrayIndexOutOfBoundsException's text begins
		// with its class name.
		assertTrue(assertThrows(expected, run, program).toString().contains("LEGISS: "), program);
	}

	@Test
	void runtimeErrorsStopTheRun() throws Exception {
		assertStepThrows(NonExistentTargetException.class, "B NOWHERE\n");
		assertStepThrows(NonExistentLabelException.class, "LDA X1, NOWHERE\n");
		assertStepThrows(IllegalOperandsException.class, "ADDI X1, XZR, #1\nSDIV X2, X1, XZR\n");
		// Each access size must be aligned to itself: 8 bytes at 4, 4 bytes at 2 and 2 bytes at 1
		// each fail.
		assertStepThrows(MisalignedDataException.class, "LDUR X1, [XZR, #4]\n");
		assertStepThrows(MisalignedDataException.class, "STURW X1, [XZR, #2]\n");
		assertStepThrows(MisalignedDataException.class, "LDURH X1, [XZR, #1]\n");
		// 4 << 16 = 0x40000 lies above data memory, and X1 = -1 below it in the STURB case.
		assertStepThrows(ArrayIndexOutOfBoundsException.class, "MOVZ X1, #4, LSL, #16\nLDUR X2, [X1, #0]\n");
		assertStepThrows(ArrayIndexOutOfBoundsException.class, "SUBI X1, XZR, #1\nSTURB X2, [X1, #0]\n");
	}

	@Test
	void flagsAndEachBranchCondition() throws Exception {
		String equal = "ADDI X1, XZR, #3\nADDI X2, XZR, #3\nCMP X1, X2\n";     // NZVC 0101
		String negative = "SUBI X1, XZR, #1\nADDI X2, XZR, #2\nCMP X1, X2\n"; // NZVC 1001
		String lower = "ADDI X1, XZR, #2\nADDI X2, XZR, #5\nSUBS X3, X1, X2\n"; // NZVC 1000
		String overflow = "MOVZ X1, #0X7FFF, LSL, #48\nADDS X3, X1, X1\n";      // NZVC 1010
		Object[][] cases = {
				{ equal, "0101", "EQ", true }, { negative, "1001", "EQ", false },
				{ equal, "0101", "NE", false }, { negative, "1001", "NE", true },
				{ equal, "0101", "HS", true }, { lower, "1000", "CS", false },
				{ lower, "1000", "LO", true }, { equal, "0101", "CC", false },
				{ negative, "1001", "MI", true }, { equal, "0101", "MI", false },
				{ equal, "0101", "PL", true }, { negative, "1001", "PL", false },
				{ overflow, "1010", "VS", true }, { equal, "0101", "VS", false },
				{ equal, "0101", "VC", true }, { overflow, "1010", "VC", false },
				{ negative, "1001", "HI", true }, { equal, "0101", "HI", false },
				{ equal, "0101", "LS", true }, { negative, "1001", "LS", false },
				{ overflow, "1010", "GE", true }, { negative, "1001", "GE", false },
				{ negative, "1001", "LT", true }, { overflow, "1010", "LT", false },
				{ overflow, "1010", "GT", true }, { equal, "0101", "GT", false },
				{ equal, "0101", "LE", true }, { overflow, "1010", "LE", false } };
		// Each case runs its flag-setting lines, then a conditional branch. The taken path sets X9
		// = 2; the fall-through sets X9 = 1 and stops.
		for (Object[] c : cases) {
			lp.resetProgMem();
			lp.resetFlags();
			load(c[0] + "B." + c[2] + " TAKEN\nADDI X9, XZR, #1\nSTOP\nTAKEN: ADDI X9, XZR, #2\n");
			lp.run(false);
			String name = c[2] + " after " + c[1];
			assertEquals(c[1], flags(), name);
			// For example, equal with EQ has Z set, so the branch is taken and X9 is 2.
			assertEquals((Boolean) c[3] ? 2 : 1, reg(9), name);
		}
	}
}
