/*
 * An Android test case built over the base Application class, with no test methods of its own.
 */
package com.ogaclejapan.smarttablayout;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
  public ApplicationTest() {
    super(Application.class);
  }
}
