/*
 * Runs the real question dialogs on a daemon UI thread started once for the class, while the test
 * thread calls the handler or the wrapper and blocks until the dialog is answered. Each answer is
 * queued with asyncExec before the call that opens the dialog; the queued runnable retries every
 * 50 ms until a visible shell exists, then presses a button by its label or closes the shell. The
 * second test drives the wrapper through four answers in turn against one earlier launch and one
 * shared mock.
 */
package com.elnerix.s32ds.cdt.debug.ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** The real SWT dialogs, shown by a UI thread of their own (under Xvfb) and answered there. */
class QuestionDialogsTest {

	/**
	 * Written by the UI thread before the latch opens, then read by the tests and by answerWith.
	 */
	static Display display;

	final ILaunchConfiguration configuration = mock(ILaunchConfiguration.class);

	@BeforeAll
	static void startUiThread() throws InterruptedException {
		CountDownLatch started = new CountDownLatch(1);
		Thread ui = new Thread(() -> {
			display = Display.getDefault();
			started.countDown();
			// The usual SWT event loop; it never ends, which is why the thread is a daemon and
			// does not keep the JVM alive.
			while (true) {
				if (!display.readAndDispatch()) display.sleep();
			}
		});
		ui.setDaemon(true);
		ui.start();
		// Waits until display is set, so no test can see it null.
		started.await();
	}

	@Test
	void theQuestionAnswersOneOnlyForEndingTheEarlierSession() {
		DebugSessionStatusHandler handler = new DebugSessionStatusHandler();
		answerWith("End it and start the new one");
		assertEquals(1, handler.handleStatus(Status.OK_STATUS, configuration));
		// Closing the dialog gives no pressed button and must not count as ending the earlier
		// session.
		answerWith(null);
		assertNotEquals(1, handler.handleStatus(Status.OK_STATUS, configuration));
	}

	@Test
	void theEarlierVariantKeepsEndsOrCancelsAsAnswered() throws Exception {
		ILaunch earlier = mock(ILaunch.class);
		when(earlier.getLaunchConfiguration()).thenReturn(configuration);
		when(earlier.getProcesses()).thenReturn(new IProcess[1]);
		DebugPlugin plugin = mock(DebugPlugin.class);
		ILaunchManager manager = mock(ILaunchManager.class);
		when(plugin.getLaunchManager()).thenReturn(manager);
		when(manager.getLaunches()).thenReturn(new ILaunch[] { earlier });
		ILaunchConfigurationDelegate2 delegate = mock(ILaunchConfigurationDelegate2.class);
		when(delegate.preLaunchCheck(any(), any(), any())).thenReturn(true);
		ILaunchDelegate launchDelegate = mock(ILaunchDelegate.class);
		when(launchDelegate.getDelegate()).thenReturn(delegate);
		ILaunchConfigurationDelegate2 wrapper = (ILaunchConfigurationDelegate2) new LaunchDelegateWrapper(launchDelegate).getDelegate();
		String[] answers = { "Old", "New", "None", null };
		boolean[] launchesNew = { false, true, false, false };
		// Running totals, since verify counts every call on the one mock: Old adds none (0), New
		// adds one (1), None adds one (2), closing adds none (2).
		int[] terminations = { 0, 1, 2, 2 };
		try (MockedStatic<DebugPlugin> debug = mockStatic(DebugPlugin.class)) {
			debug.when(DebugPlugin::getDefault).thenReturn(plugin);
			for (int i = 0; i < answers.length; i++) {
				answerWith(answers[i]);
				// The label doubles as the assertion message, naming the answer that failed.
				assertEquals(launchesNew[i], wrapper.preLaunchCheck(configuration, "run", null), answers[i]);
				verify(earlier, times(terminations[i])).terminate();
			}
		}
	}

	/** Presses the button with that label on the next dialog, or closes the dialog when the label is null. */
	static void answerWith(String label) {
		// Queued ahead of time because the test thread stays blocked inside handleStatus or
		// preLaunchCheck until the dialog is answered.
		display.asyncExec(new Runnable() {
			@Override public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible()) {
						if (label == null) shell.close(); else press(shell, label);
						return;
					}
				}
				// No visible shell yet, so the same runnable is scheduled again on the UI thread
				// after 50 ms.
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Searches the widget tree depth first and fires Selection on the first button with the label;
	 * returns whether one was found so the recursion can stop.
	 */
	static boolean press(Composite parent, String label) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && label.equals(((Button) control).getText())) {
				// Sends the same Selection event a click would, so the dialog's button listener
				// records the index and closes.
				control.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (control instanceof Composite && press((Composite) control, label)) return true;
		}
		return false;
	}
}
