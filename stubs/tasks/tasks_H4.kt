// Stand-in for the media player's event task, written from this project's callers; it is the project's TaskRunner.
package tasks

typealias EventTask = app.dispatch2.TaskRunner
