/*
 * Click listener bound to one handler and a slot number; each click passes that slot to
 * handleButtonPress, where 1 shares and 0 opens or searches.
 */
package result;

import android.view.View;

/**
 * Runs the action of one button slot of a result.
 */
public final class ResultButtonListener implements View.OnClickListener {
    private final ResultHandler resultHandler;
    private final int index;

    public ResultButtonListener(ResultHandler resultHandler, int index) {
        this.resultHandler = resultHandler;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        resultHandler.handleButtonPress(index);
    }
}
