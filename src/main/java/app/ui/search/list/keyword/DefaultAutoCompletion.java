/*
 * Declares no members, so all its behavior comes from AutoCompletionBase.
 */
package app.ui.search.list.keyword;

public class DefaultAutoCompletion extends AutoCompletionBase {
}
