/*
 * Matches an error detail against up to four substrings and, when they all match, tags the error
 * array with a fixed id. The action, context and exception patterns, when non-null, must each
 * appear right after their own bold list-item label, while the message pattern may appear
 * anywhere. Subclasses pass their patterns to the constructor and may override handle to rework
 * the text.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

public abstract class UwsAbstractErrorMsgPattern implements UwsErrorMsgHandler {

    /**
     * Code given to items built by the default handle; subclasses that build their own items
     * choose their own code.
     */
    private int id;
    private String actionPattern;
    private String contextPattern;
    private String exceptionPattern;
    private String messagePattern;

    /**
     *
     * @param id
     * @param actionPattern - null to ignore
     * @param contextPattern - null to ignore
     * @param exceptionPattern - null to ignore
     * @param messagePattern
     */
    public UwsAbstractErrorMsgPattern(int id, String actionPattern, String contextPattern, String exceptionPattern, String messagePattern) {
        this.id = id;
        this.actionPattern = actionPattern;
        this.contextPattern = contextPattern;
        this.exceptionPattern = exceptionPattern;
        this.messagePattern = messagePattern;
    }

    /**
     * @return the actionPattern
     */
    public String getActionPattern() {
        return actionPattern;
    }

    /**
     * @param actionPattern the actionPattern to set
     */
    public void setActionPattern(String actionPattern) {
        this.actionPattern = actionPattern;
    }

    /**
     * @return the contextPattern
     */
    public String getContextPattern() {
        return contextPattern;
    }

    /**
     * @param contextPattern the contextPattern to set
     */
    public void setContextPattern(String contextPattern) {
        this.contextPattern = contextPattern;
    }

    /**
     * @return the exceptionPattern
     */
    public String getExceptionPattern() {
        return exceptionPattern;
    }

    /**
     * @param exceptionPattern the exceptionPattern to set
     */
    public void setExceptionPattern(String exceptionPattern) {
        this.exceptionPattern = exceptionPattern;
    }

    /**
     * @return the messagePattern
     */
    public String getMessagePattern() {
        return messagePattern;
    }

    /**
     * @param messagePattern the messagePattern to set
     */
    public void setMessagePattern(String messagePattern) {
        this.messagePattern = messagePattern;
    }   

    @Override
    public boolean canHandle(String errMsg, Job job) {
        // Each optional check is a plain substring search for label plus pattern, and all checks
        // must pass. For example, actionPattern "upload" requires "<li><b>Action: </b>upload"
        // somewhere in the text.
        if (actionPattern != null) {
            String action = "<li><b>Action: </b>" + actionPattern;
            if (errMsg.indexOf(action) < 0) {
                return false;
            }
        }

        if (contextPattern != null) {
            String context = "<li><b>Context: </b>" + contextPattern;
            if (errMsg.indexOf(context) < 0) {
                return false;
            }
        }

        if (exceptionPattern != null) {
            String exception = "<li><b>Exception: </b>" + exceptionPattern;
            if (errMsg.indexOf(exception) < 0) {
                return false;
            }
        }

        // The message pattern has no label and is checked on every call.
        return (errMsg.indexOf(messagePattern) >= 0);
    }

    @Override
    public UwsErrorMsgItem handle(String[] errMsg) {
        // The caller's array is passed through unchanged, tagged with id.
        return new UwsErrorMsgItem(id, errMsg);
    }

    /**
     * msg is inserted into a bold font element with a fixed colour without any escaping, which is
     * why UwsErrorMsgPatternIdNotFound escapes text before calling this.
     */
    protected String formatError(String msg) {
        return "<b><font color=\"800c0c\">" + msg + "</font></b>";
    }

}
