/*
 * The start command's entry: `mvn -q test -Dtest=Start -Dsteps=FILE -Dsurefire.failIfNoSpecifiedTests=false`
 * launches Game and runs the steps file (default launcher/sample.steps).
 */
package com.lanveria.launcher;

import com.lanveria.stub.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		File steps = new File(System.getProperty("steps", "launcher/sample.steps"));
		// the servers are up before the game starts when the steps use them
		for (String line : Files.readAllLines(steps.toPath())) {
			if (line.trim().equals("server")) {
				LocalServer.start();
			}
		}
		Steps.launch();
		Steps.focus();
		Steps.runFile(steps);
	}
}
