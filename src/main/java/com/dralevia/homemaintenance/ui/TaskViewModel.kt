package com.dralevia.homemaintenance.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dralevia.homemaintenance.HomeMaintenanceApp
import com.dralevia.homemaintenance.data.MaintenanceTask
import com.dralevia.homemaintenance.data.TaskRepository
import com.dralevia.homemaintenance.util.ReminderScheduler
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TaskViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application must be a HomeMaintenanceApp, or this cast throws.
     */
    private val repository: TaskRepository = (application as HomeMaintenanceApp).repository
    private val appContext: Context = application.applicationContext

    /**
     * Collected from the ViewModel's creation on, so that a one-time read such as the log's
     * first() gets the stored tasks rather than the empty initial value.
     */
    val allTasks: StateFlow<List<MaintenanceTask>> =
        repository.getAllTasks().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Each call creates a separate StateFlow in viewModelScope. It starts as an empty list until
     * the repository emits.
     */
    fun getTasksForCategory(category: String): StateFlow<List<MaintenanceTask>> =
        repository.getTasksByCategory(category)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Mark done — records now as the last-done time and advances the next due date from it. */
    fun markDone(task: MaintenanceTask) {
        viewModelScope.launch {
            // One timestamp serves as both the last-done time and the base for the next due date,
            // so the two always agree.
            val now = System.currentTimeMillis()
            val newNext = task.advanceNextDue(now)
            val updated = task.copy(lastCompleted = now, nextDueDate = newNext)
            repository.update(updated)
            // Re-schedule reminder with updated date
            if (updated.reminderEnabled) {
                ReminderScheduler.scheduleReminder(appContext, updated)
            }
        }
    }

    /** Set a specific next-due date chosen by the user */
    fun setNextDueDate(task: MaintenanceTask, nextDueMillis: Long) {
        viewModelScope.launch {
            val updated = task.copy(nextDueDate = nextDueMillis)
            repository.update(updated)
            if (updated.reminderEnabled) {
                ReminderScheduler.scheduleReminder(appContext, updated)
            }
        }
    }

    /** Toggle reminder on/off */
    fun toggleReminder(task: MaintenanceTask, enabled: Boolean) {
        viewModelScope.launch {
            var updated = task.copy(reminderEnabled = enabled)
            // When enabling a reminder for a task without a due date, set a next due date
            if (enabled && updated.getEffectiveNextDue() == null) {
                updated = updated.copy(nextDueDate = updated.advanceNextDue())
            }
            repository.update(updated)
            if (enabled) {
                ReminderScheduler.scheduleReminder(appContext, updated)
            } else {
                ReminderScheduler.cancelReminder(appContext, task.id)
            }
        }
    }

    fun updateTaskName(task: MaintenanceTask, newName: String) {
        // Blank names are ignored. Other names are stored trimmed.
        if (newName.isBlank()) return
        viewModelScope.launch { repository.update(task.copy(name = newName.trim())) }
    }

    fun addTask(name: String, category: String) {
        if (name.isBlank()) return
        viewModelScope.launch {
            repository.insert(
                MaintenanceTask(name = name.trim(), category = category)
            )
        }
    }

    fun deleteTask(task: MaintenanceTask) {
        viewModelScope.launch {
            // The reminder is cancelled before the row is deleted, so no reminder is left for a
            // task that no longer exists.
            ReminderScheduler.cancelReminder(appContext, task.id)
            repository.delete(task)
        }
    }
}
