/*
 * Bean of a registered background task: id, name, class name, description and creation time. The
 * empty constructor plus setters let it be filled field by field, and the second constructor sets
 * all fields at once.
 */
package com.ixrenix.apaas.engine.service.sdb;

/** A task that the engine task service runs: its name and its IEngineServiceTask class. */
public class SubTaskBean {
    private Long id;
    private String taskName;
    /**
     * Names an IEngineServiceTask implementation; that interface is made by reflection, so the
     * named class needs a public no-argument constructor.
     */
    private String taskClass;
    private String taskDesciption;
    /**
     * The creation time is kept as text, not as a number.
     */
    private String createdTime;

    public SubTaskBean() {
    }

    public SubTaskBean(Long id, String taskName, String taskClass, String taskDesciption, String createdTime) {
        this.id = id;
        this.taskName = taskName;
        this.taskClass = taskClass;
        this.taskDesciption = taskDesciption;
        this.createdTime = createdTime;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTaskName() { return taskName; }
    public void setTaskName(String taskName) { this.taskName = taskName; }
    public String getTaskClass() { return taskClass; }
    public void setTaskClass(String taskClass) { this.taskClass = taskClass; }
    public String getTaskDesciption() { return taskDesciption; }
    public void setTaskDesciption(String taskDesciption) { this.taskDesciption = taskDesciption; }
    public String getCreatedTime() { return createdTime; }
    public void setCreatedTime(String createdTime) { this.createdTime = createdTime; }
}
