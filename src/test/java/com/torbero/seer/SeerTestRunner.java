/*
 * Runs tests with Robolectric but keeps the stubs package out of Robolectric's instrumenting class
 * loader, so its classes load once from the ordinary loader and their static state is shared by
 * every test's sandbox.
 */
package com.torbero.seer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with the stand-in servers (package stubs) loaded once for the whole JVM. */
public class SeerTestRunner extends RobolectricTestRunner {

	public SeerTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration for this method, so every other instrumentation
		// rule stays as Robolectric sets it.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubs").build();
	}
}
