-- Agenda schema for HSQLDB. Reference columns hold 0 for "none".
CREATE TABLE Users (id INTEGER NOT NULL PRIMARY KEY, created TIMESTAMP, modified TIMESTAMP, deleted TIMESTAMP,
  name VARCHAR(255), password VARCHAR(255));
CREATE TABLE AppointmentBook (id INTEGER NOT NULL PRIMARY KEY, created TIMESTAMP, modified TIMESTAMP, deleted TIMESTAMP,
  userId INTEGER DEFAULT 0 NOT NULL, rootGoalId INTEGER DEFAULT 0 NOT NULL);
CREATE TABLE Goal (id INTEGER NOT NULL PRIMARY KEY, created TIMESTAMP, modified TIMESTAMP, deleted TIMESTAMP,
  title VARCHAR(255), note VARCHAR(4000), color INTEGER, start TIMESTAMP, due TIMESTAMP, completed TIMESTAMP,
  priority INTEGER DEFAULT 0 NOT NULL, reminderPeriod VARCHAR(32), bookId INTEGER DEFAULT 0 NOT NULL, parentId INTEGER DEFAULT 0 NOT NULL);
CREATE TABLE Appointment (id INTEGER NOT NULL PRIMARY KEY, created TIMESTAMP, modified TIMESTAMP, deleted TIMESTAMP,
  bookId INTEGER DEFAULT 0 NOT NULL, goalId INTEGER DEFAULT 0 NOT NULL);
CREATE TABLE Recurrence (id INTEGER NOT NULL PRIMARY KEY, created TIMESTAMP, modified TIMESTAMP, deleted TIMESTAMP,
  appointmentId INTEGER DEFAULT 0 NOT NULL, title VARCHAR(255), note VARCHAR(4000), color INTEGER, duration INTEGER,
  firstOccurrence TIMESTAMP, lastOccurrence TIMESTAMP, period VARCHAR(32),
  monthDays VARCHAR(255), months VARCHAR(64), weekDays VARCHAR(64), weekNumbers VARCHAR(255), yearDays VARCHAR(2000),
  setPosition VARCHAR(255));
CREATE TABLE RecurrenceException (id INTEGER NOT NULL PRIMARY KEY, created TIMESTAMP, modified TIMESTAMP, deleted TIMESTAMP,
  exceptionDate TIMESTAMP, recurrenceId INTEGER DEFAULT 0 NOT NULL);
CREATE TABLE Reminder (id INTEGER NOT NULL PRIMARY KEY, created TIMESTAMP, modified TIMESTAMP, deleted TIMESTAMP,
  period VARCHAR(32), recurrenceId INTEGER DEFAULT 0 NOT NULL);
-- ReminderEvent queries name the columns reminderId and userId directly
CREATE TABLE ReminderEvent (id INTEGER NOT NULL PRIMARY KEY, created TIMESTAMP, modified TIMESTAMP, deleted TIMESTAMP,
  eventTime TIMESTAMP, reminderTime TIMESTAMP, reminderId INTEGER DEFAULT 0 NOT NULL, userId INTEGER DEFAULT 0 NOT NULL);
CREATE TABLE License (id INTEGER NOT NULL PRIMARY KEY, appVersion VARCHAR(32), created TIMESTAMP, digest VARCHAR(64),
  expires TIMESTAMP, maxUsers INTEGER, operatingSystem VARCHAR(255),
  ownerCity VARCHAR(255), ownerCompany VARCHAR(255), ownerCountry VARCHAR(255), ownerEmail VARCHAR(255),
  ownerFirstName VARCHAR(255), ownerLastName VARCHAR(255), ownerMiddleName VARCHAR(255), ownerPhone VARCHAR(255),
  ownerPostalCode VARCHAR(255), ownerState VARCHAR(255), ownerStreet1 VARCHAR(255), ownerStreet2 VARCHAR(255),
  serialNumber INTEGER, type INTEGER, version INTEGER);
CREATE TABLE Version (id INTEGER NOT NULL PRIMARY KEY, name VARCHAR(255), version VARCHAR(255));
-- Ids handed out by OJB's high/low sequence manager
CREATE TABLE OJB_HL_SEQ (TABLENAME VARCHAR(175) NOT NULL PRIMARY KEY, MAX_KEY BIGINT, GRAB_SIZE INTEGER, VERSION INTEGER);
-- Every commit is on disk at once, also when the program exits without SHUTDOWN
SET FILES WRITE DELAY FALSE;
