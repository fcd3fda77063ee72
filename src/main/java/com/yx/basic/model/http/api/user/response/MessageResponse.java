/*
 * Answer model for page notices: a list of messages, each with id, title, content and a strategy
 * object; content and strategy can be replaced after parsing through their setters.
 */
package com.yx.basic.model.http.api.user.response;

import com.yx.basic.model.http.api.user.bean.MessageStrategy;

import java.util.List;

/**
 * The notices of a page, shown in its notice bar.
 */
public class MessageResponse {

    private List<ResponseMessage> messageList;

    /**
     * Returned as held, so null when the answer had no list.
     */
    public List<ResponseMessage> getMessageList() {
        return messageList;
    }

    public static class ResponseMessage {
        private String msgId;
        private String title;
        private String content;
        /**
         * Filled from the answer's customContent field or later by setMessageStrategy; the getter
         * and the setter have different names but reach this one field.
         */
        private MessageStrategy customContent;

        public String getMsgId() {
            return msgId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * How the notice behaves; set by setMessageStrategy.
         */
        public MessageStrategy getCustomContent() {
            return customContent;
        }

        public void setMessageStrategy(MessageStrategy messageStrategy) {
            this.customContent = messageStrategy;
        }
    }
}
