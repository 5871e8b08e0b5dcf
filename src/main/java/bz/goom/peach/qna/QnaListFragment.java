/*
 * Loads the user's questions and the FAQ text with RoboSpice and shows them in a list and a text
 * view. onCreateView builds the adapter and finds the FAQ view. onActivityCreated sends both
 * requests: the questions without a cache, and the FAQ through a cache entry that lasts one day.
 * onResume starts the request manager and onPause asks it to stop. Any failure shows a long
 * network error toast; a questions reply replaces the adapter's list, and a non-null FAQ replaces
 * the text.
 */
package bz.goom.peach.qna;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.request.QuestionFaqRequest;
import bz.goom.peach.request.QuestionsRequest;
import bz.goom.peach.request.model.Faq;
import bz.goom.peach.request.model.Question;
import bz.goom.peach.request.model.QuestionList;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Q&A: the signed-in user's questions with their answers, then the FAQ.
 */
public class QnaListFragment extends Fragment implements UpButtonFragment {

    /**
     * Owned by this fragment; the two requests report back to the listeners set up in
     * onActivityCreated.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private QuestionAdapter mAdapter;
    private TextView mFaq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent.
        View v = inflater.inflate(R.layout.qna_list, null);
        mAdapter = new QuestionAdapter(inflater);
        ((ListView) v.findViewById(R.id.list)).setAdapter(mAdapter);
        mFaq = (TextView) v.findViewById(R.id.faq);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sent with no cache key on every onActivityCreated, so the questions always come from the
        // network.
        spiceManager.execute(new QuestionsRequest(), new RequestListener<QuestionList>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(QuestionList questions) {
                // setQuestions redraws the list by itself.
                mAdapter.setQuestions(questions);
            }
        });
        // Its createCacheKey names the cache entry that the call below checks.
        QuestionFaqRequest faqRequest = new QuestionFaqRequest();
        // The FAQ changes rarely, so a copy of up to a day is shown without asking again.
        spiceManager.execute(faqRequest, faqRequest.createCacheKey(), DurationInMillis.ONE_DAY, new RequestListener<Faq>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(Faq faq) {
                // A null FAQ leaves the view's text as it was.
                if (faq != null) {
                    mFaq.setText(faq.getFaq());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        spiceManager.start(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        spiceManager.shouldStop();
    }

    @Override
    public void onUpButtonPressed() {
    }

    @Override
    public String getTitle() {
        // The screen title, read from resources.
        return getString(R.string.qna);
    }

    /**
     * A question and its answer a row.
     */
    private static class QuestionAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private QuestionList mQuestions;

        QuestionAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        /**
         * Swaps in the new list and tells the ListView to redraw.
         */
        void setQuestions(QuestionList questions) {
            mQuestions = questions;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty until the first reply arrives.
            return mQuestions == null ? 0 : mQuestions.size();
        }

        @Override
        public Question getItem(int position) {
            return mQuestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                // Uses the platform's two-line row: text1 holds the question and text2 the answer,
                // and recycled rows are reused.
                v = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            Question question = getItem(position);
            ((TextView) v.findViewById(android.R.id.text1)).setText(question.getQuestion());
            ((TextView) v.findViewById(android.R.id.text2)).setText(question.getAnswer());
            return v;
        }
    }
}
