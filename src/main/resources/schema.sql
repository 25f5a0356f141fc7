create schema if not exists "user";

create sequence if not exists "user".user_id_seq;
create sequence if not exists "user".notification_id_seq;
create sequence if not exists "user".contacting_support_id_seq;
create sequence if not exists "user".contacting_support_message_id_seq;

create table if not exists "user"."user" (
    id integer primary key,
    version integer,
    topic1 varchar,
    topic2 varchar,
    topic3 varchar,
    topic4 varchar,
    topic5 varchar,
    topic6 varchar,
    topic7 varchar,
    topic8 varchar,
    topic9 varchar,
    last_name varchar,
    first_name varchar,
    middle_name varchar,
    birth_date date,
    retire_date date,
    post_id integer,
    roles integer[],
    phone varchar,
    email varchar,
    inn bigint,
    snils bigint,
    login varchar,
    password varchar,
    created_time timestamptz,
    extra_info jsonb
);

create table if not exists "user".notification (
    id integer primary key,
    user_id integer,
    notification_type_id integer,
    comment varchar,
    created_time timestamptz,
    read_time timestamptz,
    extra_info jsonb
);

create table if not exists "user".role (
    id integer primary key,
    caption varchar,
    version integer,
    topic1 varchar,
    topic2 varchar,
    topic3 varchar
);

create table if not exists "user".role_right (
    role_id integer,
    function_id varchar,
    objects_scope integer,
    objects_meta1 jsonb,
    objects_meta1_kind integer,
    objects_meta2 jsonb,
    objects_meta2_kind integer,
    objects_meta3 jsonb,
    objects_meta3_kind integer,
    primary key (role_id, function_id)
);

create table if not exists "user".contacting_support (
    id integer primary key,
    working_user_id integer,
    user_id integer,
    status integer,
    start_status_time timestamptz
);

create table if not exists "user".contacting_support_message (
    id integer primary key,
    contacting_support_id integer references "user".contacting_support (id) on delete cascade,
    message varchar,
    user_id integer,
    created_time timestamptz
);

create table if not exists "user".setting (
    id varchar primary key,
    value varchar
);

insert into "user".setting (id, value) values
    ('EMAIL_CONFIRMATION_SUBJECT', 'Подтверждение e-mail'),
    ('EMAIL_CONFIRMATION_TEXT', 'Ваш код подтверждения: {verificationCode}'),
    ('EMAIL_RESTORE_SUBJECT', 'Восстановление пароля'),
    ('EMAIL_RESTORE_TEXT', 'Чтобы задать новый пароль, перейдите по ссылке: {restoreUrl}')
on conflict (id) do nothing;
