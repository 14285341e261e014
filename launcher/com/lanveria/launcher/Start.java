/*
 * The start command's entry: `mvn -q test -Dtest=Start -Dsteps=FILE -Dsurefire.failIfNoSpecifiedTests=false`
 * launches Game and runs the steps file (default launcher/sample.steps).
 */
package com.lanveria.launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Steps.launch();
		Steps.runFile(new File(System.getProperty("steps", "launcher/sample.steps")));
	}
}
