package com.ixrenix.quarora.entity;

/**
 * One work goal (KPI): its type (visit, addCustomer, count, amount), the plan, the actual value,
 * the rate and the last period's actual value; flag "1" shows the rate against the plan, otherwise
 * the change against the last period.
 */
public class KPIBean {
    private String type;
    private String plan;
    private String flag;
    private String rate;
    private String lastactual;
    private String actual;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPlan() { return plan; }
    public void setPlan(String plan) { this.plan = plan; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getLastactual() { return lastactual; }
    public void setLastactual(String lastactual) { this.lastactual = lastactual; }
    public String getActual() { return actual; }
    public void setActual(String actual) { this.actual = actual; }
}
