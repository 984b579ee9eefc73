-- The tables of the library, in PostgreSQL. The INSERT statements of the converters give the
-- first 15 columns of vcf_variant and vcf_cnv in this order.

CREATE TABLE IF NOT EXISTS vcf_variant (
	sampleid text,
	chr text,
	pos integer,
	ref text,
	alt text,
	isindel boolean,
	rsid text,
	category text,
	suppressed boolean,
	transcripts text,
	notes text,
	interpretation text,
	info json,
	state text,
	modified timestamp DEFAULT now(),
	recordstatus boolean DEFAULT false,
	saveorder bigserial
);

CREATE TABLE IF NOT EXISTS vcf_cnv (
	sampleid text,
	chr text,
	start integer,
	stop integer,
	clone integer,
	logscore double precision,
	type text,
	copynumber double precision,
	probecount integer,
	abersize double precision,
	suppressed boolean,
	notes text,
	geneinfo json,
	state text,
	modified timestamp DEFAULT now(),
	recordstatus boolean DEFAULT false,
	saveorder bigserial
);

CREATE TABLE IF NOT EXISTS job_properties (
	jobid text,
	property text,
	value text,
	PRIMARY KEY (jobid, property)
);

CREATE TABLE IF NOT EXISTS attributes (
	id serial PRIMARY KEY,
	column_name text UNIQUE
);
INSERT INTO attributes (column_name) VALUES ('VCF_HEADER') ON CONFLICT DO NOTHING;

CREATE TABLE IF NOT EXISTS attribute_values (
	sampleid text,
	attr_id integer REFERENCES attributes (id),
	value text,
	PRIMARY KEY (sampleid, attr_id)
);
