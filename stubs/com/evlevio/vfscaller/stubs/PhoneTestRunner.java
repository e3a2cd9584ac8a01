package com.evlevio.vfscaller.stubs;

import com.android.internal.telephony.ITelephony;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Stand-in for the phone, part 1: runs a test with the app's own copy of the hidden ITelephony
 * interface (android-all's copy lacks endCall, answerRingingCall and silenceRinger) and with
 * ShadowPhoneService in place of Robolectric's TelephonyManager shadow.
 */
public class PhoneTestRunner extends RobolectricTestRunner {

	public PhoneTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(ITelephony.class).build();
	}

	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		return new Class<?>[] {ShadowPhoneService.class};
	}
}
