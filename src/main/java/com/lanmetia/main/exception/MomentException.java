/*
 * Checked exception carrying a UserAttributes value, which a handler reads back through getMoment.
 */
package com.lanmetia.main.exception;

import com.lanmetia.main.api.model.UserAttributes;

public class MomentException extends Exception {
  private UserAttributes moment;

  public MomentException(UserAttributes moment) {
    this.moment = moment;
  }

  public UserAttributes getMoment() {
    return moment;
  }
}
