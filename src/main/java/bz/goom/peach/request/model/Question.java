/*
 * Binds a question by id with its text and answer, filled by Jackson from keys of the same names.
 */
package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A question the user asked, with its answer once there is one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Question {
    String id;
    String question;
    /**
     * Null while the JSON lacks an answer key or gives it as null.
     */
    String answer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
