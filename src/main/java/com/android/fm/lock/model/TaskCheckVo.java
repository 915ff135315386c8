/*
 * Serializable model of a task-check result: an overall status, four boolean flags and four
 * matching status objects for sign, information, person and share, laid out like the JSON sample
 * below. Each status object records whether its task is finished and its score as a string. Every
 * field is private and reached through a getter and setter. The boolean setters and the object
 * setters share names and are told apart only by parameter type.
 */
package com.android.fm.lock.model;

import java.io.Serializable;

public class TaskCheckVo implements Serializable {

    /**
     * Fixed version id for Java serialization of the outer class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * {
     * "status": true,
     * "isSign": true,
     * "isInformation": true,
     * "isPerson": true,
     * "isShare": false,
     * "sign": {"finish": true,"score": "5"},
     * "information": {"finish": true,"score": "5"},
     * "person": {"finish": true,"score": "5"},
     * "share": {"finish": false,"score": "5"}
     * }
     */
    private boolean status;
    /**
     * Flag kept apart from the sign object below; both are read and set on their own.
     */
    private boolean isSign;
    private boolean isInformation;
    private boolean isPerson;
    private boolean isShare;


    /**
     * Each holds the finish flag and the score for one task, matching the nested objects in the
     * sample.
     */
    private TaskStatusVo sign;
    private TaskStatusVo information;
    private TaskStatusVo person;
    private TaskStatusVo share;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isSign() {
        return isSign;
    }

    /**
     * Overloaded with setSign(TaskStatusVo): setSign(true) sets this flag, while setSign(null)
     * selects the object setter, because null cannot be a boolean.
     */
    public void setSign(boolean isSign) {
        this.isSign = isSign;
    }

    public boolean isInformation() {
        return isInformation;
    }

    public void setInformation(boolean isInformation) {
        this.isInformation = isInformation;
    }

    public boolean isPerson() {
        return isPerson;
    }

    public void setPerson(boolean isPerson) {
        this.isPerson = isPerson;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }

    public TaskStatusVo getSign() {
        return sign;
    }

    public void setSign(TaskStatusVo sign) {
        this.sign = sign;
    }

    public TaskStatusVo getInformation() {
        return information;
    }

    public void setInformation(TaskStatusVo information) {
        this.information = information;
    }

    public TaskStatusVo getPerson() {
        return person;
    }

    public void setPerson(TaskStatusVo person) {
        this.person = person;
    }

    public TaskStatusVo getShare() {
        return share;
    }

    public void setShare(TaskStatusVo share) {
        this.share = share;
    }

    /**
     * A non-static inner class, so each instance keeps a hidden reference to its TaskCheckVo, and
     * serializing one also serializes that outer object.
     */
    public class TaskStatusVo implements Serializable {

        private boolean finish;
        /**
         * Kept as text, such as "5" in the sample, so callers must parse it before doing
         * arithmetic.
         */
        private String score;

        public boolean isFinish() {
            return finish;
        }

        public void setFinish(boolean finish) {
            this.finish = finish;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

    }
}
