#!/usr/bin/perl
# Posts events through PerlPoster with Inline::Java, as the library's Perl callers do.
# Usage: perl examples/post.pl ENV PROPERTIES ACTOR [--to SUBSCRIPTION] (--file EVENTS [--quiet] | DOMAIN NAME REFID [PARM...])
use strict;
use warnings;
use FindBin;

my $top;
BEGIN
{
  # The JVM's own class path, not Inline::Java's CLASSPATH option: JNDI and JMX load the client
  # classes through the thread's context class loader, which only sees that one.
  $top="$FindBin::Bin/..";
  open(my $in, '<', "$top/target/classpath.txt") or die "No target/classpath.txt, build first: $!\n";
  chomp(my $classpath=<$in>);
  $ENV{CLASSPATH}="$top/target/classes:$classpath";
  mkdir "$top/target/_Inline";
}
use Inline Java => 'STUDY',
  STUDY => ['edu.stanford.event.poster.PerlPoster'],
  DIRECTORY => "$top/target/_Inline";

my ($env, $propertiesFile, $actor, @args)=@ARGV;
my $subscription;
($subscription, @args)=@args[1..$#args] if @args && $args[0] eq '--to';
die "Usage: $0 ENV PROPERTIES ACTOR [--to SUBSCRIPTION] (--file EVENTS [--quiet] | DOMAIN NAME REFID [PARM...])\n"
  unless @args >= 2 && ($args[0] eq '--file' || @args >= 3);

eval
{
  my $poster=edu::stanford::event::poster::PerlPoster->new($env, $propertiesFile);
  if ($args[0] eq '--file')
  {
    my $quiet=(($args[2] // '') eq '--quiet') ? 'true' : 'false';
    if (defined $subscription) { $poster->postBulkEvents($actor, $args[1], $quiet, $subscription); }
    else { $poster->postBulkEvents($actor, $args[1], $quiet); }
  }
  else
  {
    my ($domain, $name, $refid, @parms)=@args;
    if (defined $subscription) { $poster->post($actor, $subscription, $domain, $name, $refid, [@parms]); }
    else { $poster->post($actor, $domain, $name, $refid, [@parms]); }
  }
};
if ($@)
{
  die $@ unless Inline::Java::caught('java.lang.Throwable');
  print STDERR $@->toString(), "\n";
  exit 1;
}
