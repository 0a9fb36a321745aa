/*
 * Abstract FlipAction subtype offering two constructors, each with an empty body.
 */
package app.base;

import util.collections.BillingSecurity;

import actions.FlipAction;

public abstract class DialogBase extends FlipAction
{
  public DialogBase(BillingSecurity s)
  {
    
  }
  
  public DialogBase()
  {
    
  }
}
