/*
 * Drives the simulator window end to end on a headless JavaFX Stage that is built once and shared
 * by every test. Private fields of InstSetSim are pulled out by reflection, and each test fires
 * menu items by their text, then reads back the console text and cells of the data and program
 * tables. Before each test the machine is cleared and put in single-cycle mode. The summing loop
 * is then loaded through the shared simulator, the PC is reset and the console is emptied. Every
 * touch of the UI goes through fx, so it runs on the FX thread while the test thread waits for its
 * result.
 */
package solleNo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's jobs, through InstSetSim.start on a real (headless) Stage: menu items are fired by
 * their text, and the console and the two tables are read back.
 */
class InstSetSimTest {
	// The file dialogs can't be driven headless: programs go in through the window's simulator
	static final String PROGRAM = "        ADDI X1, XZR, #5\n        ADD  X2, XZR, XZR\nLOOP:   ADD  X2, X2, X1\n"
			+ "        SUBI X1, X1, #1\n        CBNZ X1, LOOP\n        PUTINT X2\n        ADDI X3, XZR, #10\n"
			+ "        PUTCHAR X3\n        STOP\n";

	/**
	 * One window and its controls serve all tests, so each test relies on loadProgram to restore
	 * the machine state it needs.
	 */
	private static InstSetSim window;
	private static Scene scene;
	private static LEGv8P lp;
	private static TextArea log;
	private static TableView<DataMemVector> dataMemTable;
	private static TableView<RunTimeInstruction> progMemTable;

	@TempDir
	Path dir;

	@SuppressWarnings("unchecked")
	@BeforeAll
	static void openWindow() throws Exception {
		// Platform.startup starts the FX toolkit, and it may only be called once per JVM, which is
		// why it sits in a @BeforeAll.
		Platform.startup(() -> {});
		window = new InstSetSim();
		// start builds the scene graph, so it must run on the FX application thread rather than
		// the JUnit thread.
		Stage stage = fx(() -> {
			Stage s = new Stage();
			window.start(s);
			return s;
		});
		scene = stage.getScene();
		// The lp field is read with a null target because it is static; log and the two tables
		// belong to the instance.
		lp = (LEGv8P) field("lp").get(null);
		log = (TextArea) field("log").get(window);
		dataMemTable = (TableView<DataMemVector>) field("dataMemTable").get(window);
		progMemTable = (TableView<RunTimeInstruction>) field("progMemTable").get(window);
	}

	private static Field field(String name) throws Exception {
		Field f = InstSetSim.class.getDeclaredField(name);
		// setAccessible lets the test read private fields of the window.
		f.setAccessible(true);
		return f;
	}

	/**
	 * Queues the callable on the FX thread and blocks until it finishes. An exception thrown
	 * inside, including an AssertionError, reaches the caller wrapped in an ExecutionException. It
	 * must not be called from the FX thread itself, since get would then wait forever.
	 */
	private static <T> T fx(java.util.concurrent.Callable<T> action) throws Exception {
		FutureTask<T> task = new FutureTask<T>(action);
		Platform.runLater(task);
		return task.get();
	}

	private static void fire(String text) throws Exception {
		fx(() -> {
			// Only the direct items of each top-level menu are searched, and the first item whose
			// text matches exactly is fired.
			for (Menu menu : ((MenuBar) scene.lookup(".menu-bar")).getMenus())
				for (MenuItem item : menu.getItems())
					if (text.equals(item.getText())) {
						item.fire();
						return null;
					}
			// Reached when no item matched.
			throw new AssertionError("no menu item " + text);
		});
	}

	private static String console() throws Exception {
		return fx(() -> log.getText());
	}

	// The data table cell in the row whose Address column holds label, column 0-7
	private static String cell(String label, int column) throws Exception {
		// Column 0 of the data table is the Address column that holds the row label, so the value
		// column n is table column n+1. For example, cell("X[00]", 1) reads the second value
		// column of row X[00], which holds 5 after ADDI X1, XZR, #5.
		return fx(() -> {
			for (DataMemVector v : dataMemTable.getItems())
				if (v.getLabel().trim().equals(label))
					return ((String) dataMemTable.getColumns().get(column + 1).getCellData(v)).trim();
			throw new AssertionError("no row " + label);
		});
	}

	@BeforeEach
	void loadProgram() throws Exception {
		// Clear All comes first so that no program, data or registers from an earlier test
		// survive.
		fire("Clear All");
		fire("Single Cycle Mode");
		Path file = dir.resolve("loop.s");
		Files.writeString(file, PROGRAM);
		// The program is loaded straight through the simulator, because the file dialogs cannot be
		// driven headless.
		fx(() -> lp.loadProg(file.toString()));
		fire("Reset PC");
		fx(() -> {
			// The console is cleared last, so each test's console assertions see only its own menu
			// items.
			log.clear();
			return null;
		});
	}

	@Test
	void stepInBothModes() throws Exception {
		fire("Step");
		// The console echoes the item's name, then a blank line, then the text for the executed
		// instruction.
		assertTrue(console().startsWith("Step\n\n") && console().contains("ADDI"), console());
		assertEquals("0000000000000005", cell("X[00]", 1));
		// The PC row reads 4 after one instruction and 8 after the next two steps below.
		assertEquals("4", cell("PC \u25b6", 0));

		fire("Pipelining Mode");
		fire("Step");
		fire("Step");
		assertEquals("8", cell("PC \u25b6", 0));
		assertEquals("EX", fx(() -> progMemTable.getItems().get(0).getStage()));
		assertEquals("ID", fx(() -> progMemTable.getItems().get(1).getStage()));
		assertEquals("IF", fx(() -> progMemTable.getItems().get(2).getStage()));
	}

	@Test
	void runInBothModes() throws Exception {
		fire("Run");
		// Run ends with the PUTINT output 15, which is 5+4+3+2+1 summed by the loop. The newline
		// after it comes from PUTCHAR of X3 = 10, followed by the prompt.
		assertTrue(console().endsWith("Run\n\n\n15\n\n> "), console());
		// Column 2 of row X[00] is X2, which holds 15 as hex F.
		assertEquals("000000000000000F", cell("X[00]", 2));

		fire("Reset PC");
		fire("Pipelining Mode");
		fire("Run");
		assertTrue(console().endsWith("Run\n\n\n15\n\n> "), console());
		// Four NOP rows stand before the STOP row in the program table
		assertEquals(1, fx(() -> progMemTable.getItems().get(8).getOp()));
		assertEquals(0, fx(() -> progMemTable.getItems().get(12).getOp()));
	}

	@Test
	void modeItemsAndResetPCStartOver() throws Exception {
		// The mode label is private as well, so it is read by reflection.
		Label mode = (Label) field("cycleAccuracyLabel").get(window);
		fire("Pipelining Mode");
		assertEquals("Pipelined", mode.getText());
		fire("Step");
		fire("Reset PC");
		assertEquals("0", cell("PC \u25b6", 0));
		// After Reset PC the program table is back to 10 rows, the same count the program dump
		// lists as F [000] to F [009].
		assertEquals(10, fx(() -> progMemTable.getItems().size()));
		fire("Single Cycle Mode");
		assertEquals("Single Cycle", mode.getText());
		// Every item after the first is preceded by the "> " prompt left by the one before it. The
		// first item has none because the log was cleared.
		assertTrue(console().startsWith("Pipelining Mode\n\n> Step\n\n"), console());
		assertTrue(console().contains("> Reset PC\n\n> Single Cycle Mode\n\n> "), console());
	}

	@Test
	void dumpsWriteToTheConsole() throws Exception {
		fire("Dump Program Memory on Console");
		// The dump's heading differs from the menu item's text.
		assertTrue(console().startsWith("Display Program Memory\n\nF [000]"), console());
		assertTrue(console().contains("F [009]"), console());
		fire("Dump Registers and Data Memory on Console");
		assertTrue(console().contains("Display Registers\n\nX00-X07:"), console());
		assertTrue(console().contains("Display Data Memory\n\nD["), console());
		// The stack view starts at D[3FFC0] unless the stack start box is changed.
		assertTrue(console().contains("Display Stack\n\nD[3FFC0]:"), console());
	}

	@Test
	void resetItemsClearWhatTheyName() throws Exception {
		Path data = dir.resolve("a.dat");
		// Data is loaded through the simulator, and the Run dirties the registers so that the
		// reset items have something to clear.
		Files.writeString(data, "A: .long 7\n");
		fx(() -> lp.loadData(data.toString()));
		fire("Run");

		fire("Reset Registers and Flags");
		assertEquals("0000000000000000", cell("X[00]", 2));
		// X28, in column 4 of row X[24], comes back as 3FFF8 rather than 0 after the reset.
		assertEquals("000000000003FFF8", cell("X[24]", 4));
		fire("Clear Data Memory and Stack");
		// A's 7 at address 0 is gone after the clear.
		assertEquals("0000000000000000", cell("D[00000]", 0));
		fire("Clear Program Memory");
		assertEquals(0, fx(() -> progMemTable.getItems().size()));
		// getLinecount is read on the test thread, outside fx.
		assertEquals(0, lp.getLinecount());
		assertTrue(console().endsWith("Clear Program Memory\n\n> "), console());

		fx(() -> lp.loadData(data.toString()));
		fire("Clear All");
		assertEquals("0000000000000000", cell("D[00000]", 0));
		// Clear All logs the three single items in this order.
		assertTrue(console().endsWith("> Clear Program Memory\n\n> Reset Registers and Flags\n\n> Clear Data Memory and Stack\n\n> "), console());
	}

	@Test
	void themesLayAndLiftTheDarkSheet() throws Exception {
		// Both sheets must be on the classpath under solleNo/ for the theme items to find them.
		assertNotNull(getClass().getClassLoader().getResource("solleNo/solleNo.css"));
		assertNotNull(getClass().getClassLoader().getResource("solleNo/darkTheme.css"));
		fire("Dark");
		// Dark appends the dark sheet after the base sheet, and Light removes only the dark sheet.
		assertEquals("[solleNo/solleNo.css, solleNo/darkTheme.css]", scene.getStylesheets().toString());
		fire("Light");
		assertEquals("[solleNo/solleNo.css]", scene.getStylesheets().toString());
	}

	private static void startBoxes(int data, int stack) throws Exception {
		fx(() -> {
			// The combo boxes are taken in scene-graph order: the first sets where the data view
			// starts, the second where the stack view starts. Selecting index 1 in both moves the
			// views to D[00400] and D[3FBC0].
			Object[] boxes = scene.getRoot().lookupAll(".combo-box").toArray();
			((ComboBox<?>) boxes[0]).getSelectionModel().select(data);
			((ComboBox<?>) boxes[1]).getSelectionModel().select(stack);
			return null;
		});
	}

	@Test
	void startBoxesMoveTheMemoryViews() throws Exception {
		startBoxes(1, 1);
		assertNotNull(cell("D[00400]", 0));
		assertNotNull(cell("D[3FBC0]", 0));
		fire("Dump Registers and Data Memory on Console");
		assertTrue(console().contains("Display Data Memory\n\nD[00400]:"), console());
		assertTrue(console().contains("Display Stack\n\nD[3FBC0]:"), console());
		// The boxes are put back because the window is shared and loadProgram does not reset them.
		startBoxes(0, 0);
	}

	@Test
	void breakpointTickedInTheBPColumnStopsRun() throws Exception {
		fire("Pipelining Mode");
		fire("Run");
		// After the run four NOP rows of line 8 stand before its STOP row, at row 12
		fx(() -> {
			// Table rows are virtual, so row 12 must be scrolled into view and laid out before its
			// check box exists to be looked up.
			progMemTable.scrollTo(12);
			progMemTable.layout();
			for (Node n : progMemTable.lookupAll(".check-box"))
				if (((TableCell<?, ?>) n.getParent()).getIndex() == 12)
					((CheckBox) n).fire();
			return null;
		});
		assertTrue(console().endsWith("> Set Breakpoint @ Line 8\n\n> "), console());

		fire("Reset PC");
		// After Reset PC the NOP rows are gone, and the breakpoint now shows on row 8.
		assertTrue(fx(() -> progMemTable.getItems().get(8).isBreakpoint()));
		fire("Run");
		assertEquals(8, lp.getPC());
		assertFalse(console().endsWith("15\n\n> "), console());
	}
}
