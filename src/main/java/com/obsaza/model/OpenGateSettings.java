/*
 * Gate control settings parsed by Gson. They say whether the gate can be opened and give the
 * opening window as the raw strings openGateFrom and openGateTo, plus the label, type, alert
 * message and URL of the action. Every field is read-only.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpenGateSettings {
    @SerializedName("action_url")
    @Expose
    private String actionUrl;
    @SerializedName("alert_message")
    @Expose
    private String alertMessage;
    @SerializedName("gate_openable")
    @Expose
    private Boolean gateOpenable;
    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("open_gate_from")
    @Expose
    private String openGateFrom;
    @SerializedName("open_gate_to")
    @Expose
    private String openGateTo;
    @SerializedName("type")
    @Expose
    private String type;

    public Boolean getGateOpenable() {
        return this.gateOpenable;
    }

    public String getLabel() {
        return this.label;
    }

    public String getType() {
        return this.type;
    }

    public String getAlertMessage() {
        return this.alertMessage;
    }

    public String getActionUrl() {
        return this.actionUrl;
    }

    public String getOpenGateFrom() {
        return this.openGateFrom;
    }

    public String getOpenGateTo() {
        return this.openGateTo;
    }
}
