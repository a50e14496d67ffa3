// Stand-in for an upload trigger and its handle, written from this project's callers.
package upload

class UploadTrigger

class UploadTriggerHandle
