/*
 * Bridges native game code to one shared Android EditText used as a text field. The constructor
 * has the UI thread configure the shared view. show() waits for that, then reveals and focuses the
 * view, raises the soft keyboard, starts native editing and only then attaches this object as
 * watcher and listener. Each text change is sent to native code on the game thread while the UI
 * thread waits, and a change that native code refuses is rolled back. The Done action or hide()
 * resets the view and calls the native end-editing and keyboard-hidden hooks; initialize() must
 * run before a field is shown, and dispose() clears the shared state.
 */
package com.lanviren.utils.ime;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanviren.utils.system.Logger;
import com.lanviren.utils.system.ScreenMetrics;
import com.hourgames.stormofwar.AppActivity;
import com.hourgames.stormofwar.R;

import java.util.Timer;
import java.util.TimerTask;

public class TextInput implements TextView.OnEditorActionListener, TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

    public native void jniBeginEditing();
    /**
     * Returns whether native code accepts the edit; a false result makes afterTextChanged restore
     * the previous text.
     */
    public native boolean jniChangeCharacter(String text, int start, int count);

    static {
        // These statics are shared by every instance, so one view, one editing flag and one
        // keyboard manager serve whichever field is active.
        timer = null;
        timerTask = null;
        editText = null;
        editing = false;
        inputMethodManager = null;
    }

    private String inputName;
    /**
     * Characters replaced by the latest change (the before count of onTextChanged); 0 means the
     * edit replaced nothing.
     */
    private int replacedLength;
    /**
     * Whole text captured in beforeTextChanged while editing; used to roll back a refused edit and
     * returned by getText after an edit that replaced nothing.
     */
    private String previousText;
    private boolean textViewMode;
    private boolean pendingState;
    String hideLock;
    String changeLock;
    /**
     * Set by the game-thread runnables once the native change or end-editing calls finish; the
     * posting thread loops on it, and volatile makes the write visible across threads.
     */
    volatile boolean changeDone;
    /**
     * Completion flag for UI-thread work posted by show, hide and setPos; each caller waits until
     * it turns true.
     */
    volatile boolean callbackDone;
    private int cursorPosition;
    String posLock;
    boolean enabledState;
    /**
     * Becomes true once setup has run on the UI thread; show waits on the instance monitor for it.
     */
    volatile boolean ready;
    String showLock;
    public static EditText editText;
    /**
     * True from hide or commitInput until the next show; while set, getText reads the live view.
     */
    private volatile boolean editEnding;
    /**
     * Raised while syncEditable rewrites the text, so the watcher callbacks ignore the rollback
     * and send nothing to native code.
     */
    private boolean suppressWatcher;
    boolean sizeChanged;
    public static TimerTask timerTask;
    /**
     * True only between show and reset; the watcher and action callbacks do nothing while it is
     * false.
     */
    public static boolean editing;
    public static Timer timer;
    /**
     * Native verdict on the last change; it starts true so afterTextChanged reports jniDidChange
     * unless jniChangeCharacter refused.
     */
    volatile boolean changeResult;
    public static InputMethodManager inputMethodManager;
    public native void jniEndEditing();
    public native void jniNotifyKeyboardHidden();
    public native void jniDidChange();

    /**
     * Returns at once; the view is configured later on the UI thread, and show blocks until that
     * has happened.
     */
    public TextInput(final String inputName, final String type, final String inputType, final String text, final int x, final int y, final int fgColor, final int anchor, final boolean enabled, final int maxLength, final int inputPosition, final int returnType) {
        this.inputName = null;
        this.textViewMode = false;
        this.cursorPosition = 0;
        this.changeDone = false;
        this.callbackDone = false;
        this.editEnding = false;
        this.pendingState = false;
        this.sizeChanged = false;
        this.enabledState = true;
        this.previousText = "";
        this.suppressWatcher = false;
        this.replacedLength = 0;
        this.changeLock = "";
        this.changeResult = true;
        this.showLock = "";
        this.hideLock = "";
        this.posLock = "";
        this.ready = false;
        // 编辑框仍在显示时，延迟一秒再初始化
        if (TextInput.editText != null && TextInput.editText.getVisibility() != View.INVISIBLE) {
            AppActivity.handler.postDelayed(new Runnable() {

                public void run() {
                    // Holding the instance monitor lets notify wake a show() call that is waiting
                    // for ready.
                    synchronized (TextInput.this) {
                        // Clearing editing before setup makes any watcher still attached ignore
                        // the setText done inside setup.
                        TextInput.editing = false;
                        setup(inputName, type, inputType, text, x, y, fgColor, anchor, enabled, maxLength, inputPosition, returnType);
                        ready = true;
                        TextInput.this.notify();
                    }
                }
            }, 1000L);
        } else {
            AppActivity.instance.runOnUiThread(new Runnable() {

                public void run() {
                    synchronized (TextInput.this) {
                        TextInput.editing = false;
                        setup(inputName, type, inputType, text, x, y, fgColor, anchor, enabled, maxLength, inputPosition, returnType);
                        ready = true;
                        TextInput.this.notify();
                    }
                }
            });
            return;
        }
    }

    private static native void initJNI();
    /**
     * Must run before show, hide or the Done action, which all use the keyboard manager fetched
     * here; it then calls the native initializer.
     */
    public static void initialize() {
        TextInput.inputMethodManager = (InputMethodManager)AppActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        initJNI();
    }

    private void applyTextColor(final int color) {
        TextInput.editText.setTextColor(color);
    }

    /**
     * Runs from afterTextChanged on the UI thread. If native code refused the change, the editable
     * is cleared and refilled with previousText; for example, a field holding "ab" where "c" is
     * typed and refused goes back to "ab". Otherwise jniDidChange runs on the game thread while
     * this thread waits on changeLock until changeDone is set.
     */
    private void syncEditable(final Editable editable) throws InterruptedException {
        if(!this.changeResult) {
            this.suppressWatcher = true;
            editable.clear();
            editable.append(this.previousText);
            this.suppressWatcher = false;
        }
        else {
            this.changeDone = false;
            AppActivity.instance.gameThread.post(new Runnable() {

                public void run() {
                    synchronized (TextInput.this.changeLock) {
                        TextInput.this.jniDidChange();
                        TextInput.this.changeDone = true;
                        TextInput.this.changeLock.notify();
                    }
                }
            });
            synchronized (this.changeLock) {
                while (!this.changeDone) {
                    this.changeLock.wait();
                }

            }

        }

    }

    static native void releaseJNI();

    // 设置输入类型
    private void applyInputType(final String inputType) {
        // Null, empty or unrecognised names keep plain text; NumbersAndPunctuation and NumberPad
        // both give the number class, and NamePhonePad gives text. In TextView mode the multi-line
        // flag is ORed in, so Password becomes TEXT | VARIATION_PASSWORD | MULTI_LINE.
        int baseType = InputType.TYPE_CLASS_TEXT;
        if(inputType == null || inputType.length() < 1) {
            baseType = InputType.TYPE_CLASS_TEXT;
        }
        else {
            if(inputType.equals("ASCIICapable")) {
                baseType = InputType.TYPE_CLASS_TEXT;
            } else {
                if(inputType.equals("NumbersAndPunctuation")) {
                    baseType = InputType.TYPE_CLASS_NUMBER;
                }
                else if(inputType.equals("URL")) {
                    baseType = (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
                }
                else if(inputType.equals("NumberPad")) {
                    baseType = InputType.TYPE_CLASS_NUMBER;
                }
                else if(inputType.equals("PhonePad")) {
                    baseType = InputType.TYPE_CLASS_PHONE;
                }
                else if(inputType.equals("NamePhonePad")) {
                    baseType = InputType.TYPE_CLASS_TEXT;
                }
                else if(inputType.equals("EmailAddress")) {
                    baseType = (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
                else if(inputType.equals("Password")) {
                    baseType = (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        }

        int type = baseType;
        if(this.textViewMode) {
            type = (baseType|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        TextInput.editText.setInputType(type);
    }

    /**
     * Blocks the calling UI thread until the game thread has run jniChangeCharacter, so
     * changeResult is settled before afterTextChanged reads it. changeDone is cleared before
     * posting so a true left over from an earlier call cannot end the wait early.
     */
    private void changeCharacter(final String text, final int beginPos, final int endPos) throws InterruptedException {
        this.changeResult = true;
        this.changeDone = false;
        AppActivity.instance.gameThread.post(new Runnable() {

            public void run() {
                synchronized (TextInput.this.changeLock) {
                    TextInput.this.changeResult = TextInput.this.jniChangeCharacter(text, beginPos, endPos);
                    TextInput.this.changeDone = true;
                    TextInput.this.changeLock.notify();
                }
            }
        });
        synchronized (this.changeLock) {
            while (!this.changeDone) {
                this.changeLock.wait();
            }
        }
    }

    /**
     * Runs on the UI thread from the constructor's runnable. TextView fields get 12.5% of the
     * screen height and other fields 6.25%; on a 1080-pixel screen that is 135 or 67 pixels. The
     * view is left disabled until show enables it, and the text colour is always black.
     */
    final void setup(final String inputName, final String type, final String inputType, final String text, final int x, final int y, final int fgColor, final int anchor, final boolean enabled, final int maxLength, final int inputPosition, final int returnType) {
        this.inputName = inputName;
        this.enabledState = enabled;
        if(type.equals("TextView")) {
            this.textViewMode = true;
        }

        float screenHeight = ScreenMetrics.getScreenHeight();
        int height;
        if(this.textViewMode) {
            height = (int)(0.125F * screenHeight);
        }
        else {
            height = (int)(0.0625F * screenHeight);
        }
        // The view is made once, full width at the top-left, hidden. Later fields only change its
        // height.
        if(TextInput.editText == null) {
            TextInput.editText = new EditText(AppActivity.instance);
            TextInput.editText.setVisibility(View.INVISIBLE);
            TextInput.editText.setPadding(2, 0, 2, 0);
            TextInput.editText.setGravity(Gravity.TOP | Gravity.LEFT);
            final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ScreenMetrics.getScreenWidth(), height);
            param.leftMargin = 0;
            param.topMargin = 0;
            AppActivity.instance.getRootLayout().addView(TextInput.editText, param);
            // No extract UI keeps the keyboard from replacing the game with a full-screen editor;
            // the Done action is what onEditorAction listens for.
            TextInput.editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        }
        else {
            final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)TextInput.editText.getLayoutParams();
            param.height = height;
            TextInput.editText.setLayoutParams(param);
        }

        // Styling and text are applied again on every setup because each field reuses the one
        // view.
        TextInput.editText.setBackgroundResource(R.drawable.edit_text_shape);
        TextInput.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        TextInput.editText.setEnabled(false);
        TextInput.editText.setText(text);
        this.applyInputType(inputType);
        this.applyTextColor(Color.BLACK);
    }

    /**
     * releaseJNI is queued on the game thread, while the timer, view and keyboard manager are
     * cleared on the calling thread. initialize must run again, and setup recreates the view,
     * before another field can be shown.
     */
    public static void dispose() {
        AppActivity.instance.gameThread.post(new Runnable() {
            public void run() {
                TextInput.releaseJNI();
            }
        });
        if(TextInput.timerTask != null) {
            TextInput.timerTask.cancel();
            TextInput.timerTask = null;
        }
        if(TextInput.timer != null) {
            TextInput.timer.cancel();
            TextInput.timer.purge();
            TextInput.timer = null;
        }
        if(TextInput.editText != null) {
            AppActivity.instance.getRootLayout().removeView(TextInput.editText);
            TextInput.editText = null;
        }
        TextInput.inputMethodManager = null;
    }

    /**
     * Called from onEditorAction on the UI thread. The native end-editing and keyboard-hidden
     * hooks run on the game thread. Meanwhile reset runs here while hideLock is held, and the loop
     * then waits for the game-thread runnable, which needs the same lock. Interrupts are logged
     * and the wait continues.
     */
    private void commitInput() {
        this.prepare();
        this.editEnding = true;
        // changeDone is shared with the change handshake, so it is cleared before posting and only
        // this runnable can end the wait.
        this.changeDone = false;
        AppActivity.instance.gameThread.post(new Runnable() {

            public void run() {
                synchronized (TextInput.this.hideLock) {
                    TextInput.this.jniEndEditing();
                    TextInput.this.jniNotifyKeyboardHidden();
                    TextInput.this.changeDone = true;
                    TextInput.this.hideLock.notify();
                }
            }
        });
        synchronized (this.hideLock) {
            this.reset();
            while (!this.changeDone) {
                try {
                    this.hideLock.wait();
                }
                catch (InterruptedException ex) {
                    Logger.error("TextInput", ex);
                }
            }
        }
    }

    // 设置输入监听器
    private void attachListeners() {
        TextInput.editText.setOnFocusChangeListener(this);
        TextInput.editText.setOnKeyListener(this);
        TextInput.editText.setOnEditorActionListener(this);
        TextInput.editText.addTextChangedListener(this);
    }

    private void prepare() {
    }

    /**
     * Undoes show on the UI thread. editing is cleared first so callbacks stop acting, then every
     * listener added by attachListeners is removed and the view is hidden.
     */
    final void reset() {
        TextInput.editing = false;
        TextInput.editText.clearFocus();
        TextInput.editText.setEnabled(false);
        TextInput.editText.setOnFocusChangeListener(null);
        TextInput.editText.setOnKeyListener(null);
        TextInput.editText.setOnEditorActionListener(null);
        TextInput.editText.removeTextChangedListener(this);
        TextInput.editText.setVisibility(View.INVISIBLE);
    }

    /**
     * Appends on the UI thread; while a field is shown the whole text is replaced, so for "ab"
     * plus "c" onTextChanged sees start 0 and count 3 and sends "abc" to native code.
     */
    public void addText(final String str) {
        AppActivity.instance.runOnUiThread(new Runnable() {

            public void run() {
                TextInput.editText.setText(TextInput.editText.getText().toString() + str);
            }
        });
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Skipped during a rollback so the restored text is neither checked nor reported again.
        if(TextInput.editing && !this.suppressWatcher) {
            try {
                this.syncEditable(editable);
            }
            catch (InterruptedException ex) {
                Logger.error("TextInput", ex);
            }
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        // Snapshot of the whole text before the change, kept so syncEditable can restore it if
        // native code refuses.
        if(TextInput.editing && !this.suppressWatcher) {
            this.previousText = charSequence.toString();
        }
    }

    /**
     * Live selection start of the view, unlike getMCursorPosition, which returns the start offset
     * of the last edit recorded in onTextChanged or set by setMCursorPosition.
     */
    public int getCursorPosition() {
        return TextInput.editText.getSelectionStart();
    }

    public String getInputName() {
        return this.inputName;
    }

    public int getMCursorPosition() {
        Logger.debug("TextInput", "getMCursorPosition: " + this.cursorPosition);
        return this.cursorPosition;
    }

    /**
     * If the last edit replaced nothing (replacedLength 0) and editing is not ending, this returns
     * the text from before that edit. Otherwise it returns the live view text.
     */
    public String getText() {
        String text;
        // Example: in "ab", typing "c" gives replacedLength 0, so "ab" is returned until the edit
        // ends; replacing a selected "b" with "c" gives 1, so the live "ac" is returned.
        if(this.replacedLength > 0 || this.editEnding) {
            text = TextInput.editText.getText().toString();
        }
        else {
            text = this.previousText;
        }
        return text;
    }

    /**
     * Unlike commitInput, this runs the native end-editing and keyboard-hidden calls on the
     * calling thread, after the posted runnable has reset the view and dismissed the keyboard. The
     * caller blocks until then, and editEnding is set first so getText already reads the live
     * view.
     */
    public void hide() throws InterruptedException {
        this.prepare();
        this.editEnding = true;
        this.callbackDone = false;
        AppActivity.handler.post(new Runnable() {

            public void run() {
                synchronized (TextInput.this.hideLock) {
                    TextInput.this.reset();
                    TextInput.inputMethodManager.hideSoftInputFromWindow(TextInput.editText.getWindowToken(), 0);
                    TextInput.this.callbackDone = true;
                    TextInput.this.hideLock.notify();
                }
            }
        });
        synchronized (this.hideLock) {
            while (!this.callbackDone) {
                this.hideLock.wait();
            }
            this.jniEndEditing();
            this.jniNotifyKeyboardHidden();
        }
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        // Only the Done action ends editing: the keyboard is hidden first, then commitInput hands
        // the end to native code. Returning false lets the view's default handling continue.
        if(TextInput.editing) {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                // 完成键点击
                TextInput.inputMethodManager.hideSoftInputFromWindow(TextInput.editText.getWindowToken(), 0);
                this.commitInput();
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
    }

    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        // Key events are never consumed; both paths return false.
        if(!TextInput.editing) {
            return false;
        }
        return false;
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // replacedLength is updated even when editing is off or a rollback is running, so getText
        // follows every change.
        this.replacedLength = before;
        if(TextInput.editing && !this.suppressWatcher) {
            this.cursorPosition = start;
            try {
                String changedText = "";
                // A change that inserts nothing is a deletion and is sent as a backspace
                // character; otherwise everything from start to the end is sent, not only the
                // inserted part. Example: inserting "x" at 1 in "abc" gives "axbc" and sends "xbc"
                // with count 1, while deleting "c" sends the backspace with start 2 and count 0.
                if(count == 0) {
                    changedText = "\b";
                }
                else {
                    changedText = charSequence.toString().substring(start);
                }
                this.changeCharacter(changedText, start, count);
            }
            catch (InterruptedException ex) {
                Logger.error("TextInput", ex);
            }
        }
    }

    public void release() {
    }

    public void setCursorPosition(final int pos) {
        // Ignored once dispose has cleared the view; otherwise the selection moves on the UI
        // thread without waiting.
        if(TextInput.editText != null) {
            AppActivity.instance.runOnUiThread(new Runnable() {

                public void run() {
                    TextInput.editText.setSelection(pos);
                }
            });
        }
    }

    public void setMCursorPosition(final int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    public void setPos(final int x, final int y) {
        // Game coordinates are scaled to pixels and truncated, so x 101 with scale 1.5 gives a
        // left margin of 151. The caller blocks until the margins are applied, and interrupts are
        // logged while the wait goes on.
        final int realX = (int)(x * ScreenMetrics.getScaleX());
        final int realY = (int)(y * ScreenMetrics.getScaleY());
        this.callbackDone = false;
        AppActivity.instance.runOnUiThread(new Runnable() {

            public void run() {
                synchronized (TextInput.this.posLock) {
                    final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)TextInput.editText.getLayoutParams();
                    param.leftMargin = realX;
                    param.topMargin = realY;
                    TextInput.editText.setLayoutParams(param);
                    TextInput.this.callbackDone = true;
                    TextInput.this.posLock.notify();
                }
            }
        });
        synchronized (this.posLock) {
            while (!this.callbackDone) {
                try {
                    this.posLock.wait();
                }
                catch (InterruptedException ex) {
                    Logger.error("TextInput", ex);
                }
            }
        }
    }

    public void setSize(final int width, final int height) {
        if(TextInput.editText == null) {
            return;
        }
        // Scaled like setPos but applied on the UI thread without waiting, so a call made straight
        // after may still see the old size.
        final int newW = (int)(width * ScreenMetrics.getScaleX());
        final int newH = (int)(height * ScreenMetrics.getScaleY());
        Logger.info("TextInput", String.format("setSize, w %d, h %d, newW %d, newH %d", width, height, newW, newH));
        AppActivity.instance.runOnUiThread(new Runnable() {

            public void run() {
                TextInput.this.sizeChanged = true;
                final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)TextInput.editText.getLayoutParams();
                param.width = newW;
                param.height = newH;
                TextInput.editText.setLayoutParams(param);
            }
        });
    }

    public void setText(final String text) {
        // While a field is shown, this replacement also passes through the watcher and reaches
        // native code as one change.
        AppActivity.instance.runOnUiThread(new Runnable() {

            public void run() {
                TextInput.editText.setText(text);
            }
        });
    }

    /**
     * Waits for the constructor's setup, then has the UI thread enable, focus and reveal the view
     * with the cursor after the last character, 5 for "hello". Only after that does it set
     * editing, request the keyboard, call jniBeginEditing and attach the listeners, so the initial
     * text goes through no watcher.
     */
    public void show() throws InterruptedException {
        synchronized (this) {
            while (!this.ready) {
                this.wait();
            }
        }
        this.editEnding = false;
        this.callbackDone = false;
        AppActivity.handler.post(new Runnable() {

            public void run() {
                synchronized (TextInput.this.showLock) {
                    TextInput.editText.setEnabled(TextInput.this.enabledState);
                    TextInput.editText.requestFocus();
                    TextInput.editText.setVisibility(View.VISIBLE);
                    TextInput.editText.setSelection(TextInput.editText.getText().toString().length());
                    TextInput.this.callbackDone = true;
                    TextInput.this.showLock.notify();
                }
            }
        });
        synchronized (this.showLock) {
            while (!this.callbackDone) {
                this.showLock.wait();
            }
        }
        // editing is set before the listeners are attached, so the first change the user makes is
        // forwarded.
        TextInput.editing = true;
        TextInput.inputMethodManager.showSoftInput(TextInput.editText, 0);
        this.jniBeginEditing();
        this.attachListeners();
    }
}
