/*
 * Runs a confirm, wait, then result-or-error flow for one process that a ProcessingListener
 * carries out, keeping the current step in the ProcessingState field. newInstance puts every text
 * into the arguments, and configureBuilder reads them back to fill the layout and wire the
 * buttons. A confirm tap moves to PROCESSING and asks the listener to start; the caller later
 * reports back through showResults or showError. Each of these state changes ends in updateView,
 * which fades the three containers in or out. The state, message and value are saved in
 * onSaveInstanceState and restored in onCreate, while onPause aborts a running process and returns
 * the dialog to START.
 */
package com.talrerel.osmose.android.activities.dialog;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.ResourceUtils;
import com.talrerel.osmose.android.util.ViewUtils;

import java.io.Serializable;

public final class ProcessingDialogFragment extends BaseDialogFragment {

	/**
	 * The three *_SAVING_KEY constants name entries in the saved-instance bundle;
	 * PROCESSING_IDENTIFIER_KEY and the two RESULT_* button keys name entries in the arguments
	 * bundle.
	 */
	private static final String CURRENT_STATE_SAVING_KEY = "CURRENT_STATE_SAVING_KEY";
	private static final String PROCESSING_IDENTIFIER_KEY = "ProcessingIdentifierKey";
	private static final String RESULT_VALUE_SAVING_KEY = "RESULT_VALUE_SAVING_KEY";
	private static final String RESULT_MESSAGE_SAVING_KEY = "RESULT_MESSAGE_SAVING_KEY";
	private static final String RESULT_CLOSE_KEY = "RESULT_CLOSE_KEY";
	private static final String RESULT_CONFIRM_KEY = "RESULT_CONFIRM_KEY";
	/**
	 * onCreate overwrites this on every creation, so the initializer only matters before onCreate
	 * runs.
	 */
	private ProcessingState state = ProcessingState.START;

	private View confirmationContainer;
	private View waitingContainer;
	private View resultContainer;

	private View resultConfirmButton;

	private TextView messageText;
	/**
	 * Both default to empty so updateView can call isEmpty on resultValue and set resultMessage
	 * without null checks; showResults and showError replace them.
	 */
	private String resultMessage = "";
	private String resultValue = "";

	/**
	 * Null until setProcessingListener is called and again after clearListeners; onConfirmClicked
	 * closes the dialog instead of starting when it is null.
	 */
	private ProcessingListener listener;

	/**
	 * The identifier is not shown anywhere; it is only handed back to the listener when the
	 * process is requested or aborted.
	 */
	public static ProcessingDialogFragment newInstance(Serializable dialogKey, String identifier, String dialogTitle, String processText, String positive, String negative, String waitingText, String resultClose, String resultConfirm) {
		final ProcessingDialogFragment fragment = new ProcessingDialogFragment();
		final Bundle arguments = new Bundle();
		arguments.putSerializable("DialogKey", dialogKey);
		arguments.putString("TitleKey", dialogTitle);
		arguments.putString("ConfirmationMessageKey", processText);
		arguments.putString("ConfirmationPositiveKey", positive);
		arguments.putString("ConfirmationNegativeKey", negative);
		arguments.putString("WaitingMessageKey", waitingText);
		arguments.putString(RESULT_CLOSE_KEY, resultClose);
		arguments.putString(RESULT_CONFIRM_KEY, resultConfirm);
		arguments.putString(PROCESSING_IDENTIFIER_KEY, identifier);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each value falls back to its default when the bundle is null (first creation) or lacks
		// the key, so a fresh dialog opens on START with empty texts.
		state = savedInstanceState != null && savedInstanceState.containsKey(CURRENT_STATE_SAVING_KEY) ? (ProcessingState) savedInstanceState.getSerializable(CURRENT_STATE_SAVING_KEY) : ProcessingState.START;
		resultMessage = savedInstanceState != null && savedInstanceState.containsKey(RESULT_MESSAGE_SAVING_KEY) ? savedInstanceState.getString(RESULT_MESSAGE_SAVING_KEY) : "";
		resultValue = savedInstanceState != null && savedInstanceState.containsKey(RESULT_VALUE_SAVING_KEY) ? savedInstanceState.getString(RESULT_VALUE_SAVING_KEY) : "";
	}

	@Override
	protected void configureBuilder(AlertDialog.Builder builder) {
		// Inflated without a parent because the AlertDialog builder attaches the view itself.
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_processing, null, false);
		final Bundle arguments = getArguments();

		confirmationContainer = view.findViewById(R.id.dialog_processing_confirmation_container);
		((TextView)view.findViewById(R.id.dialog_processing_confirm_message)).setText(arguments.getString("ConfirmationMessageKey", null));
		final TextView negativeText = ((TextView)view.findViewById(R.id.dialog_processing_confirm_negative));
		negativeText.setText(arguments.getString("ConfirmationNegativeKey", null));
		negativeText.setOnClickListener(v -> onNegativeClicked(v));
		final TextView confirmTextView = ((TextView)view.findViewById(R.id.dialog_processing_confirm_positive));
		confirmTextView.setText(arguments.getString("ConfirmationPositiveKey", null));
		confirmTextView.setOnClickListener(v -> onConfirmClicked(v));

		waitingContainer = view.findViewById(R.id.dialog_processing_waiting_container);
		((TextView)view.findViewById(R.id.dialog_processing_waiting_message)).setText(arguments.getString("WaitingMessageKey", null));

		resultContainer = view.findViewById(R.id.dialog_processing_result_container);
		// Kept as a field because updateView hides it in ERROR and shows it in RESULTS.
		resultConfirmButton = view.findViewById(R.id.dialog_processing_result_button_confirm);
		messageText = (TextView) view.findViewById(R.id.dialog_processing_result_message);

		final TextView resultConfirm = ((TextView)resultConfirmButton);
		resultConfirm.setText(arguments.getString(RESULT_CONFIRM_KEY, null));
		resultConfirm.setOnClickListener(v -> onResultConfirmClicked(v));
		final TextView resultClose = ((TextView)view.findViewById(R.id.dialog_processing_result_button_dismiss));
		resultClose.setText(arguments.getString(RESULT_CLOSE_KEY, null));
		resultClose.setOnClickListener(v -> onDismissClicked(v));
		builder.setView(view);
	}

	private void onConfirmClicked(View view) {
		if (listener != null) {
			// The state is set before the listener call, so a result delivered during that call is
			// not overwritten. On the UI thread runOnUiThread runs at once, so showResults would
			// set RESULTS there, and the updateView below then redraws RESULTS.
			state = ProcessingState.PROCESSING;
			listener.onProcessRequested(getDialogKey(), getArguments().getString(PROCESSING_IDENTIFIER_KEY));
			updateView();
		} else {
			// With no listener nothing could run the process, so the dialog simply closes.
			dismissDialog(false);
		}
	}

	private void onResultConfirmClicked(View view) {
		// The listener hears of a confirmation only outside ERROR; the dialog closes in every
		// state.
		if (state != ProcessingState.ERROR) {
			listener.onResultConfirmed(getDialogKey());
		}
		dismissDialog(false);
	}

	@Override
	public void clearListeners() {
		super.clearListeners();
		// Dropping the reference stops later taps or onPause from reaching the old listener.
		listener = null;
	}

	// Shows the container matching the current state and hides the others
	private void updateView() {
		// The four cases differ in which container fades in, whether cancel is allowed, and the
		// message colour: red for ERROR, primary text colour for RESULTS.
		switch (state) {
			case ERROR: {
				setCancelButtonEnabled(true);
				messageText.setText(resultMessage);
				messageText.setTextColor(ResourceUtils.getColorCompat(getContext(), R.color.red_400));
				final ViewUtils.AnimationBuilder hideConfirmation = ViewUtils.AnimationBuilder.of(confirmationContainer, ViewUtils.AnimationType.FADE_OUT);
				hideConfirmation.invisibleAtEnd = true;
				hideConfirmation.play();
				final ViewUtils.AnimationBuilder hideWaiting = ViewUtils.AnimationBuilder.of(waitingContainer, ViewUtils.AnimationType.FADE_OUT);
				hideWaiting.invisibleAtEnd = true;
				hideWaiting.play();
				resultConfirmButton.setVisibility(View.GONE);
				ViewUtils.AnimationBuilder.of(resultContainer, ViewUtils.AnimationType.FADE_IN).play();
				break;
			}
			case PROCESSING: {
				// Cancel is disabled while the process runs, so the only way out mid-process is
				// leaving the screen, which onPause handles.
				setCancelButtonEnabled(false);
				final ViewUtils.AnimationBuilder hideConfirmation = ViewUtils.AnimationBuilder.of(confirmationContainer, ViewUtils.AnimationType.FADE_OUT);
				hideConfirmation.invisibleAtEnd = true;
				hideConfirmation.play();
				ViewUtils.AnimationBuilder.of(waitingContainer, ViewUtils.AnimationType.FADE_IN).play();
				final ViewUtils.AnimationBuilder hideResult = ViewUtils.AnimationBuilder.of(resultContainer, ViewUtils.AnimationType.FADE_OUT);
				hideResult.invisibleAtEnd = true;
				hideResult.play();
				break;
			}
			case RESULTS: {
				setCancelButtonEnabled(true);
				// The result's value (the quote's number) follows its message.
				messageText.setText(resultValue.isEmpty() ? resultMessage : resultMessage + " " + resultValue);
				messageText.setTextColor(ResourceUtils.getColorCompat(getContext(), R.color.primaryTextColor));
				final ViewUtils.AnimationBuilder hideConfirmation = ViewUtils.AnimationBuilder.of(confirmationContainer, ViewUtils.AnimationType.FADE_OUT);
				hideConfirmation.invisibleAtEnd = true;
				hideConfirmation.play();
				final ViewUtils.AnimationBuilder hideWaiting = ViewUtils.AnimationBuilder.of(waitingContainer, ViewUtils.AnimationType.FADE_OUT);
				hideWaiting.invisibleAtEnd = true;
				hideWaiting.play();
				resultConfirmButton.setVisibility(View.VISIBLE);
				ViewUtils.AnimationBuilder.of(resultContainer, ViewUtils.AnimationType.FADE_IN).play();
				break;
			}
			case START: {
				setCancelButtonEnabled(true);
				final ViewUtils.AnimationBuilder showConfirmation = ViewUtils.AnimationBuilder.of(confirmationContainer, ViewUtils.AnimationType.FADE_IN);
				// START uses zero durations so the first layout, or a layout restored after
				// onPause, appears at once without a visible fade.
				showConfirmation.duration = 0L;
				showConfirmation.play();
				final ViewUtils.AnimationBuilder hideWaiting = ViewUtils.AnimationBuilder.of(waitingContainer, ViewUtils.AnimationType.FADE_OUT);
				hideWaiting.invisibleAtEnd = true;
				hideWaiting.duration = 0L;
				hideWaiting.play();
				final ViewUtils.AnimationBuilder hideResult = ViewUtils.AnimationBuilder.of(resultContainer, ViewUtils.AnimationType.FADE_OUT);
				hideResult.invisibleAtEnd = true;
				hideResult.duration = 0L;
				hideResult.play();
				break;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start redraws from the current state, so a restored RESULTS or ERROR shows its
		// message again after recreation.
		updateView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passes the same key and identifier as onProcessRequested so the listener can match the
		// abort to the request. Resetting to START means the saved state, and the view on return,
		// is the confirmation step rather than a wait that will never end.
		if (state == ProcessingState.PROCESSING) {
			listener.onProcessAborted(getDialogKey(), getArguments().getString(PROCESSING_IDENTIFIER_KEY));
			state = ProcessingState.START;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(CURRENT_STATE_SAVING_KEY, state);
		outState.putString(RESULT_MESSAGE_SAVING_KEY, resultMessage);
		outState.putString(RESULT_VALUE_SAVING_KEY, resultValue);
	}

	public final void setProcessingListener(ProcessingListener listener) {
		this.listener = listener;
	}

	/**
	 * When not resumed, the result is dropped and the dialog closed. Otherwise the fields are
	 * updated and updateView is run together on the UI thread, so callers may be on another
	 * thread.
	 */
	public void showResults(String message, String value) {
		if (! isResumed()) {
			dismissDialog(true);
		} else {
			getActivity().runOnUiThread(() -> {
				// The runnable may run after the fragment has paused, so resumption is checked
				// again before the fields change.
				if (!isResumed()) {
					dismissDialog(true);
					return;
				}
				resultValue = value;
				state = ProcessingState.RESULTS;
				this.resultMessage = message;
				updateView();
			});
		}
	}

	public void showError(String message) {
		if (!isResumed()) {
			dismissDialog(true);
		} else {
			// Unlike showResults, the fields are written on the calling thread before posting, and
			// the runnable does not re-check isResumed.
			state = ProcessingState.ERROR;
			this.resultMessage = message;
			getActivity().runOnUiThread(() -> updateView());
		}
	}

	private void onDismissClicked(View v) {
		dismissDialog(false);
	}

	private void onNegativeClicked(View v) {
		dismissDialog(false);
	}

	/**
	 * START is the confirmation step, PROCESSING the wait, and RESULTS and ERROR the two endings.
	 */
	enum ProcessingState {
		ERROR, PROCESSING, RESULTS, START
	}

	/**
	 * Only onProcessRequested and onProcessAborted receive the identifier; onResultConfirmed gets
	 * just the dialog key.
	 */
	public interface ProcessingListener {
		void onResultConfirmed(Object key);
		void onProcessRequested(Object key, String identifier);
		void onProcessAborted(Object key, String identifier);
	}

}
