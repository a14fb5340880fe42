/*
 * Entity holding a description string plus to-one links to a Transmitter and a Project, stored
 * through TransmitterDescriptionCursor.
 */
package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

@Entity
public class TransmitterDescription
{
    /**
     * Not part of the stored values; TransmitterDescriptionCursor.put sets it to the store the
     * object was written through.
     */
    transient BoxStore __boxStore;

    private long id;

    private String description;

    public ToOne<Transmitter> transmitter;

    public ToOne<Project> project;

    /**
     * Creates both ToOne fields, which toString and the cursor's collect call dereference
     * directly.
     */
    public TransmitterDescription()
    {
        this.transmitter = new ToOne<>(this, TransmitterDescriptionEntityInfo.transmitterRelation);
        this.project = new ToOne<>(this, TransmitterDescriptionEntityInfo.projectRelation);
    }

    public String getDescription()
    {
        return description;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public long getId()
    {
        return id;
    }

    public Transmitter getTransmitter()
    {
        return transmitter.getTarget();
    }

    /**
     * Prints the target ids held by the ToOne fields rather than loading the targets.
     */
    @Override
    public String toString()
    {
        return "TransmitterDescription{" +
                "id=" + id +
                ", description='" + description + '\'' +
                ", projectId=" + project.getTargetId() +
                ", transmitterId=" + transmitter.getTargetId() +
                '}';
    }
}
