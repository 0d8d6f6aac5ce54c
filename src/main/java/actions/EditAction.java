/*
 * Names three edit actions: setting new text, inserting and deleting.
 */
package actions;

public enum EditAction
{
   ACTION_SET_NEW_TEXT,
   ACTION_INSERT,
   ACTION_DELETE;

   private EditAction()
   {
   }
}
